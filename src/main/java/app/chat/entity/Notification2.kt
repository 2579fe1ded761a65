package app.chat.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A row of `notification` (NotificationDao's own queries). */
@Entity(tableName = "notification")
data class Notification2(
    @PrimaryKey val notiId: String,
    val notitype: String,
    val servdatereqid: String,
    val datetime: String,
    val readstatus: String = "0",
    val isclicked: String = "0",
)
