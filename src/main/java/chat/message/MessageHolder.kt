/*
 * Immutable holder for one app.chat.model.ChatMessage, returned unchanged by getMessage.
 */
package chat.message

import app.chat.model.ChatMessage

class MessageHolder(message: ChatMessage) {
    private val message: ChatMessage

    init {
        this.message = message
    }

    fun getMessage(): ChatMessage {
        return message
    }
}
