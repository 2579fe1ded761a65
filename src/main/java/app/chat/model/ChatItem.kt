package app.chat.model

/** A notification as the notification list shows it (built by RecordMapper). avatar: a URL or a drawable id. */
data class ChatItem(
    val id: String,
    val requestId: String,
    val type: String,
    val readState: Int,
    val time: String,
    val userName: String?,
    val avatar: Any,
)
