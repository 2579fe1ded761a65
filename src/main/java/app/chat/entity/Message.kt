package app.chat.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A message: Room's entity of `messages` (MessageDao); MediaDao keeps the chat's messages, as this class, in `msgs`. msgid 0 lets SQLite pick the id. */
@Entity(tableName = "messages")
data class Message(
    @PrimaryKey(autoGenerate = true) val msgid: Int,
    val servmsgid: String?,
    val chatid: String?,
    val mymessage: String?,
    val senderid: String?,
    val receiverid: String?,
    val deliverystatus: String?,
    val msgtype: String?,
    val time: String?,
    val deliverytime: String?,
    val readtimetext: String?,
    val thumbnail: String?,
    val aspect: String?,
    val parentMsgId: String?,
    val downloadStatus: Int?,
)
