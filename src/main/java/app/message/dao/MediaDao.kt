/*
 * Room queries over the msgs table. Messages are matched by the local msgId, by chatId, or by the
 * server id servmsgid. The status columns hold strings, such as readstatus '0' and isdeleted
 * 'True' or 'False'.
 */
package app.message.dao

import androidx.room.Dao
import androidx.room.Query
import app.chat.entity.Message
import app.message.dto.MessageRecordDto

@Dao
interface MediaDao : BaseDao<Message> {
    /**
     * chatId is compared with servchatid, so the caller must pass the server chat id here.
     */
    @Query(
        "SELECT COUNT(*) FROM msgs WHERE servchatid = :chatId " +
            "AND readstatus = '0' AND receiverid = :receiverId",
    )
    suspend fun countUnread(chatId: String, receiverId: String): Int

    /**
     * Finds the message by its old server id; after this runs, only newServMsgId will find it.
     */
    @Query(
        "UPDATE msgs SET servmsgid = :newServMsgId, deliverystatus = :deliveryStatus " +
            "WHERE servmsgid = :oldServMsgId",
    )
    suspend fun updateServerMessageId(
        oldServMsgId: String,
        newServMsgId: String,
        deliveryStatus: String,
    )

    @Query("SELECT * FROM msgs WHERE servmsgid = :msgServId LIMIT 1")
    suspend fun getMessageByServerId(msgServId: String): Message?

    @Query("UPDATE msgs SET isdeleted = 'True' WHERE servmsgid = :servMsgId")
    suspend fun markMessageDeleted(servMsgId: String)

    /**
     * Uses an inner join on chats, so messages with no matching chat row are left out. Returns 30
     * per page, newest first, and skips deleted messages.
     */
    @Query(
        "SELECT m.msgId, m.msgmessage, c.localchatid AS localchatid, " +
            "c.servchatid AS servchatid, m.userId, m.receiverid, m.imgpath, m.filetype, " +
            "m.filekey, m.thumbnail, m.deliverystatus, m.readstatus, m.msgTime " +
            "FROM msgs m JOIN chats c ON m.chatId = c.chatId " +
            "WHERE m.isdeleted = 'False' AND m.chatId = :chatId ORDER BY m.msgTime DESC LIMIT :offset,30",
    )
    suspend fun getMessagesPage(offset: Int, chatId: String): List<MessageRecordDto>

    @Query("UPDATE msgs SET deliverystatus = :deliveryStatus WHERE msgId = :msgId")
    suspend fun updateDeliveryStatus(msgId: String, deliveryStatus: String)

    /**
     * Marks every message in the chat as read, whoever received it.
     */
    @Query("UPDATE msgs SET readstatus = '1' WHERE chatId = :chatId")
    suspend fun markRead(chatId: String)

    @Query("DELETE FROM msgs WHERE chatId = :chatId")
    suspend fun deleteMessagesForChat(chatId: String)

    @Query("SELECT COUNT(*) FROM msgs WHERE receiverid = :userid AND isdeleted = 'False'")
    suspend fun countMessagesByUser(userid: String): Int

    @Query("UPDATE msgs SET downloadstatus = :msgDownloadStatus WHERE servmsgid = :servMsgId")
    suspend fun updateDownloadStatus(servMsgId: String, msgDownloadStatus: Int)

    /**
     * Returns only encrypted messages that already have a server id.
     */
    @Query("SELECT * FROM msgs where msgtype = 'encrypted' and servmsgid != '' ")
    suspend fun getAllMessages(): List<Message>
}
