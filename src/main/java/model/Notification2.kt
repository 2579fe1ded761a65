package model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** A row of `notifications` (NotificationDaoImpl). notId 0 lets SQLite pick the id. */
@Entity(tableName = "notifications")
data class Notification2(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "notid") val notId: Int,
    @ColumnInfo(name = "serrequestid") val serRequestId: String?,
    @ColumnInfo(name = "hostuserid") val hostUserId: String?,
    @ColumnInfo(name = "nottype") val notType: String?,
    @ColumnInfo(name = "nottime") val notTime: String?,
    @ColumnInfo(name = "isread") @get:JvmName("getIsRead") val isRead: Int,
    @ColumnInfo(name = "isclicked") @get:JvmName("getIsClicked") val isClicked: Int,
    val username: String?,
    @ColumnInfo(name = "profilepicid") val profilePicId: String?,
)
