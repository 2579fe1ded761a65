package app.chat.model

/** A chat's new last message (its preview text and time), posted for the chat list. */
class ReplyMessage(val chatId: String, val message: String, val time: String)
