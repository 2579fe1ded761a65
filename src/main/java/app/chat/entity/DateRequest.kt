package app.chat.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A row of `dateReq` (ChatDao2), a chat request sent to hostid; status '0' while it waits for the server. */
@Entity(tableName = "dateReq")
data class DateRequest(
    @PrimaryKey val dateReqId: String,
    val servdatereqid: String,
    val hostid: String,
    val status: String,
    val datetime: String,
)
