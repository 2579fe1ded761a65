/*
 * Wraps a JSONArray of ids; getIds returns the stored reference, so changes to it are shared.
 */
package chat.message

import org.json.JSONArray

class IdListPayload(array: JSONArray) {
    private val ids: JSONArray

    init {
        ids = array
    }

    fun getIds(): JSONArray {
        return ids
    }
}
