/*
 * Wraps a message of the imported app.chat.model type, not this package's ChatMessage, together
 * with an error flag.
 */
package chat.message

import app.chat.model.ChatMessage

class MessageEvent(message: ChatMessage, error: Boolean) {
    private val isError = error
    private val message: ChatMessage

    fun getMessage(): ChatMessage {
        return message
    }

    init {
        this.message = message
    }
}
