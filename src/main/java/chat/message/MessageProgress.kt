/*
 * Pairs a message id with an integer progress value, both fixed at construction.
 */
package chat.message

class MessageProgress(msg_id: String, progress: Int) {
    private val messageId: String
    private val progress: Int

    init {
        messageId = msg_id
        this.progress = progress
    }
}
