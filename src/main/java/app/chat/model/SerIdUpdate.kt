/*
 * Pairs a previous id with a new id that may be null, and logs both at debug level on
 * construction.
 */
package app.chat.model

import android.util.Log

class SerIdUpdate(previd: String, newid: String?) {
    val previousId: String
    val newId: String?
    private val logTag = "UPDATESERID"

    init {
        this.previousId = previd
        this.newId = newid
        Log.d(logTag, "UpdateSerId: $previd $newid")
    }
}
