/*
 * Immutable pair of a message id and its chat id, assigned once from the constructor arguments.
 */
package chat.message

class ChatEntry(id: String, chatid: String) {
    private val messageId: String
    private val chatId: String

    init {
        messageId = id
        this.chatId = chatid
    }

    fun getChatId(): String {
        return chatId
    }

    fun getMessageId(): String {
        return messageId
    }
}
