package app.chat.mapper

import app.chat.entity.ChatEntity
import app.chat.entity.Message
import app.chat.model.ChatMessage
import app.chat.model.ChatSession
import app.message.dto.MessageRecordDto

// Between the Room rows (app.chat.entity) and the chat screen's models (app.chat.model).

fun toChatMessage(message: Message): ChatMessage = ChatMessage(
    message.servmsgid ?: "", message.senderid ?: "", message.receiverid ?: "", message.chatid ?: "",
    message.mymessage ?: "", message.deliverystatus ?: "", message.time ?: "", message.msgtype ?: "",
    message.downloadStatus ?: 0,
).apply {
    extraText = message.thumbnail ?: ""
    scale = message.aspect?.toFloatOrNull() ?: 1f
}

/** The message with the one it replies to as replyTo. */
fun MessageRecordDto.toChatMessage(): ChatMessage =
    toChatMessage(message!!).apply { replyTo = repliedMessage?.let { toChatMessage(it) } }

/** A new message (msgid 0) keeps its thumbnail in extraText and its reply as parentMsgId. */
fun ChatMessage.toMessage(): Message = Message(
    0, serverMsgId, chatId, message, senderId, receiverId, deliveryStatus, msgType, time, null, null,
    extraText, scale.toString(), replyTo?.serverMsgId, downloadStatus,
)

/** The chat's active status lives in autodel; the chat's start is its last message time. */
fun ChatEntity.toChatSession(): ChatSession =
    ChatSession(receiverid, autodel, lastmesstime, background, mute, revealed, username, profilepic)
