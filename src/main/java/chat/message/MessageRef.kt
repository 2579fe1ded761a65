/*
 * Immutable reference to one message by its id, together with a receiver string.
 */
package chat.message

class MessageRef(messageId: String, receiver: String) {
    private val messageId: String
    private val receiver: String

    fun getMessageId(): String {
        return messageId
    }

    fun getReceiver(): String {
        return receiver
    }

    init {
        this.messageId = messageId
        this.receiver = receiver
    }
}
