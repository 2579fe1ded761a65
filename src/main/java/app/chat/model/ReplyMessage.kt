package app.chat.model

/**
 * A chat's new last message (its preview text and time), posted on the event bus when the newest message is deleted.
 * Nothing subscribes: the chat list reads the database when it resumes.
 */
class ReplyMessage(val chatId: String, val message: String, val time: String)
