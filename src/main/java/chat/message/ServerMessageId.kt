/*
 * Immutable wrapper around one server message id string, set once at construction.
 */
package chat.message

class ServerMessageId(servmsgid: String) {
    private val serverMessageId: String

    init {
        serverMessageId = servmsgid
    }

    fun getServerMessageId(): String {
        return serverMessageId
    }
}
