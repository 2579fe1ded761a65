/*
 * Declares Room queries over the messages table for inserting, updating, deleting, counting and
 * paging messages, with each :name in the SQL bound from the method parameter of that name.
 */
package app.message.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.chat.entity.Message
import app.message.dto.MessageRecordDto

/** The `messages` table; implemented by MessageDaoImpl. */
@Dao
interface MessageDao {
    /**
     * REPLACE overwrites a row that conflicts on a key and returns the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: Message): Long

    @Query("DELETE FROM messages where chatid=:chatId")
    suspend fun deleteByChatId(chatId: String?)

    @Query("UPDATE messages SET deliverystatus=:status WHERE servmsgid=:serverId")
    suspend fun updateDeliveryStatus(serverId: String?, status: String?)

    @Query("UPDATE messages SET servmsgid=:newServerId , deliverystatus=:status WHERE servmsgid=:oldServerId")
    suspend fun updateServerIdAndStatus(oldServerId: String?, newServerId: String?, status: String?)

    @Query("DELETE FROM messages WHERE servmsgid=:serverId")
    suspend fun deleteByServerId(serverId: String?)

    @Query("UPDATE messages SET downloadStatus=:status WHERE servmsgid=:serverId")
    suspend fun updateDownloadStatus(serverId: String?, status: Int)

    @Transaction
    @Query("SELECT * FROM messages WHERE chatid=:room ORDER BY msgid DESC limit 30 OFFSET :offset")
    suspend fun getChatMessagesPage(offset: Int, room: String?): List<MessageRecordDto>

    /**
     * Counts rows with status '2' or '-1'. getPendingMessages uses '-1' or '0', so a '-1' row is
     * counted here and also listed there.
     */
    @Query("SELECT count(*) FROM messages WHERE (deliverystatus='2' OR deliverystatus='-1') AND chatid=:room AND receiverid=:uid")
    suspend fun countUnread(room: String?, uid: String?): Int?

    @Query("SELECT count(*) FROM messages WHERE deliverystatus='2' AND receiverid=:receiver")
    suspend fun countDeliveredByReceiver(receiver: String?): Int?

    @Query("SELECT * FROM messages WHERE deliverystatus='-1' OR deliverystatus='0'")
    suspend fun getPendingMessages(): List<Message>

    /**
     * When several rows match, Room returns the first one; when none match, it returns null.
     */
    @Query("SELECT * FROM messages WHERE servmsgid=:id")
    suspend fun getMessageByServerId(id: String?): Message?
}
