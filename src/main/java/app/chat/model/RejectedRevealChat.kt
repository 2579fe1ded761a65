package app.chat.model

/** A chat whose revealed flag is still '0', read by ChatDao.getAllContacts. */
data class RejectedRevealChat(val chatId: String, val receiverId: String, val myUserId: String, val revealed: String)
