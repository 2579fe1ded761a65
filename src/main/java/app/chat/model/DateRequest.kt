/*
 * Holds a date request, and get() returns a data-class copy, so reassigning the copy's var fields
 * leaves the original unchanged.
 */
package app.chat.model

import app.provider.Provider

data class DateRequest(private val dateid: String?, var serReqId: String, val hostid: String, private val status: String, var deliverystatus: String, val time: Long, var profilePicDrawable: Int=0) : Provider<DateRequest> {
    override fun get(): DateRequest {
        return copy()
    }
}
