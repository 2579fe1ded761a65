package app.chat.model

import java.io.Serializable

class ChatMessage(
    var servmsgid: String,
    val senderid: String,
    val receiverid: String,
    val chatid: String,
    val message: String,
    var deliverystatus: String,
    val time: String,
    val msgtype: String,
    var downloadStatus: Int
) : Serializable {
    var scale: Float = 1f

    val position: Int = -1
    var extraText: String = ""
    var replyTo: ChatMessage? = null
    var filePath: String? = null
    var isFlagged: Boolean = false
}
