/*
 * Records a change from an old id, which may be null, to a required new id.
 */
package chat.message

class IdChange(old_id: String?, new_id: String) {
    private val oldId: String?
    private val newId: String

    fun getOldId(): String? {
        return oldId
    }

    fun getNewId(): String {
        return newId
    }

    init {
        oldId = old_id
        newId = new_id
    }
}
