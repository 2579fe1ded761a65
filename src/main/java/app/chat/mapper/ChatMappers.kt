package app.chat.mapper

import app.chat.entity.ChatEntity
import app.chat.entity.Message
import app.chat.model.ChatMessage
import app.chat.model.ChatSession
import app.message.dto.MessageRecordDto

// Between the Room rows (app.chat.entity) and the chat screen's models (app.chat.model).

/** A row read without its server id (a page of msgs) is known by its row id, which is the server id (see toMessage). */
fun toChatMessage(message: Message): ChatMessage = ChatMessage(
    message.servmsgid ?: message.msgid.toString(), message.senderid ?: "", message.receiverid ?: "", message.chatid ?: "",
    message.mymessage ?: "", message.deliverystatus ?: "", message.time ?: "", message.msgtype ?: "",
    message.downloadStatus ?: 0,
).apply {
    extraText = message.thumbnail ?: ""
    scale = message.aspect?.toFloatOrNull() ?: 1f
}

/** The message with the one it replies to as replyTo. */
fun MessageRecordDto.toChatMessage(): ChatMessage =
    toChatMessage(message!!).apply { replyTo = repliedMessage?.let { toChatMessage(it) } }

/**
 * The row id is the message's numeric id (MessageReceive makes them so), so that the msgs queries keyed on msgId
 * and on servmsgid find the same message; another id gets a new row id (msgid 0). The thumbnail goes in
 * extraText and the reply as parentMsgId.
 */
fun ChatMessage.toMessage(): Message = Message(
    serverMsgId.toIntOrNull() ?: 0, serverMsgId, chatId, message, senderId, receiverId, deliveryStatus, msgType, time, null, null,
    extraText, scale.toString(), replyTo?.serverMsgId, downloadStatus,
)

/** The chat's active status lives in autodel; the chat's start is its last message time. */
fun ChatEntity.toChatSession(): ChatSession =
    ChatSession(myuserid, autodel, lastmesstime, background, mute, revealed, username, profilepic)
