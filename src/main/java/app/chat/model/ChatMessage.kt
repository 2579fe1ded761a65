/*
 * Holds one message with mutable delivery and download state, plus optional reply, file and
 * display extras. It is Serializable as a whole.
 */
package app.chat.model

import java.io.Serializable

class ChatMessage(
    var serverMsgId: String,
    val senderId: String,
    val receiverId: String,
    val chatId: String,
    val message: String,
    var deliveryStatus: String,
    val time: String,
    val msgType: String,
    var downloadStatus: Int
) : Serializable {
    var scale: Float = 1f

    val position: Int = -1
    var extraText: String = ""
    var replyTo: ChatMessage? = null
    var filePath: String? = null
    var isFlagged: Boolean = false
}
