/*
 * Immutable wrapper holding one chat id string, exposed through getChatId.
 */
package chat.message

class ChatId(chatid: String) {
    private val chatId: String

    init {
        chatId = chatid
    }

    fun getChatId(): String {
        return chatId
    }
}
