/*
 * Wraps a JSONArray of recipients; the getter returns the stored reference, not a copy.
 */
package chat.message

import org.json.JSONArray

class RecipientListPayload(array: JSONArray) {
    private val recipients: JSONArray

    init {
        recipients = array
    }

    fun getRecipients(): JSONArray {
        return recipients
    }
}
