package app.message.dto

import androidx.room.Embedded
import androidx.room.Relation
import app.chat.entity.Message

/** A message with the message it replies to (parentMsgId = the other's servmsgid). */
data class MessageRecordDto(
    @Embedded val message: Message?,
    @Relation(parentColumn = "parentMsgId", entityColumn = "servmsgid") val repliedMessage: Message?,
)
