package app.chat.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of `chats`, the per-user chat list (ChatDao). Flags are strings: isdeleted '0'/'1'. receiverid is the user
 * the chat was received on, this device's user, which the list queries read; myuserid is the other user.
 */
@Entity(tableName = "chats")
data class ChatEntity(
    @PrimaryKey val chatId: String,
    val servchatid: String = "",
    val localchatid: Int = 0,
    val username: String = "",
    val profilepic: String = "",
    val revealed: String = "0",
    val myuserid: String = "",
    val receiverid: String = "",
    val lastmess: String = "",
    val lastmesstime: String = "",
    val autodel: String = "",
    @ColumnInfo(name = "isdeleted") val isDeleted: String = "0",
    val mute: String = "0",
    val background: String = "",
)
