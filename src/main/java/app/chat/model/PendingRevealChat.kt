package app.chat.model

/** A chat summary read by ChatDao.getAllChatSummaries. */
data class PendingRevealChat(
    val chatId: String,
    val serverChatId: String,
    val localChatId: Int,
    val userName: String,
    val myUserId: String,
    val receiverId: String,
)
