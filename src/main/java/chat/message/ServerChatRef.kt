/*
 * Immutable pair of a receiverId and a servChatId, both exposed through getters.
 */
package chat.message

class ServerChatRef(private val receiverId: String, private val servChatId: String) {
    fun getReceiverId(): String {
        return receiverId
    }

    fun getServChatId(): String {
        return servChatId
    }
}
