/*
 * Immutable pair of a receiver and a chat id, both set once at construction.
 */
package chat.message

class ChatTarget(private val receiver: String, chatid: String) {
    private val chatId: String

    init {
        chatId = chatid
    }

    fun getReceiver(): String {
        return receiver
    }

    fun getChatId(): String {
        return chatId
    }
}
