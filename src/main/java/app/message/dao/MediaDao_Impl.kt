/*
 * Stores, updates, counts and pages chat messages in msgs for MediaDao. Writes use the insertion
 * adapter or a shared statement, each built once per instance, and run through executeInsert or
 * executeUpdate, whose arguments bind in placeholder order. Reads hand their SQL to executeQuery
 * with a lambda that turns the cursor into a count, a Message or a page of MessageRecordDto.
 * readMessage maps a full msgs row and serves both SELECT * queries.
 */
package app.message.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import app.chat.entity.Message
import app.message.dto.MessageRecordDto

/**
 * MediaDao over `msgs`, hand-written as room-compiler would write it. A Message is stored in msgs's
 * columns: msgId, chatId and servchatid (chatid), msgmessage (mymessage), userId (senderid), msgTime (time)
 * and msgtype and filetype (msgtype; the page query reads the type from filetype); readstatus
 * and isdeleted start at their defaults '0' and 'False'.
 */
class MediaDao_Impl(private val __db: RoomDatabase) : MediaDao {
    /**
     * nullif turns a msgid of 0 into NULL, so a new Message is not written with id 0. OR REPLACE
     * replaces a row that clashes on a key instead of failing.
     */
    private val __insertionAdapterOfMessage = insertionAdapter<Message>(
        __db,
        "INSERT OR REPLACE INTO `msgs` (`msgId`,`servmsgid`,`chatId`,`servchatid`,`msgmessage`,`userId`,`receiverid`,`thumbnail`," +
            "`deliverystatus`,`msgTime`,`downloadstatus`,`msgtype`,`filetype`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)",
    ) {
        // Array positions must match the column list above one for one.
        arrayOf(it.msgid, it.servmsgid, it.chatid, it.chatid, it.mymessage, it.senderid, it.receiverid, it.thumbnail,
            it.deliverystatus, it.time, it.downloadStatus, it.msgtype, it.msgtype)
    }
    private val __preparedStmtOfUpdateServerMessageId =
        sharedStatement(__db, "UPDATE msgs SET servmsgid = ?, deliverystatus = ? WHERE servmsgid = ?")
    private val __preparedStmtOfMarkMessageDeleted = sharedStatement(__db, "UPDATE msgs SET isdeleted = 'True' WHERE servmsgid = ?")
    private val __preparedStmtOfUpdateDeliveryStatus = sharedStatement(__db, "UPDATE msgs SET deliverystatus = ? WHERE msgId = ?")
    private val __preparedStmtOfMarkRead = sharedStatement(__db, "UPDATE msgs SET readstatus = '1' WHERE chatId = ?")
    private val __preparedStmtOfDeleteMessagesForChat = sharedStatement(__db, "DELETE FROM msgs WHERE chatId = ?")
    private val __preparedStmtOfUpdateDownloadStatus =
        sharedStatement(__db, "UPDATE msgs SET downloadstatus = ? WHERE servmsgid = ?")

    /**
     * Returns the row id the insert produced.
     */
    override suspend fun insert(obj: Message): Long = executeInsert(__db, __insertionAdapterOfMessage, obj)

    /**
     * COUNT(*) yields one row even when nothing matches, which gives 0. This query filters on
     * servchatid, not chatId.
     */
    override suspend fun countUnread(chatId: String, receiverId: String): Int = executeQuery(
        __db, "SELECT COUNT(*) FROM msgs WHERE servchatid = ? AND readstatus = '0' AND receiverid = ?", chatId, receiverId,
    ) { it.firstInt() ?: 0 }

    /**
     * Arguments follow the placeholders: updateServerMessageId("a", "b", "1") binds b, 1, a, which
     * rewrites rows with servmsgid a to servmsgid b and status 1.
     */
    override suspend fun updateServerMessageId(oldServMsgId: String, newServMsgId: String, deliveryStatus: String) =
        executeUpdate(__db, __preparedStmtOfUpdateServerMessageId, newServMsgId, deliveryStatus, oldServMsgId)

    override suspend fun getMessageByServerId(msgServId: String): Message? =
        executeQuery(__db, "SELECT * FROM msgs WHERE servmsgid = ? LIMIT 1", msgServId) { it.firstRow(::readMessage) }

    /**
     * Rows stay in the table, but the isdeleted = 'False' filters in getMessagesPage and
     * countMessagesByUser skip them afterwards.
     */
    override suspend fun markMessageDeleted(servMsgId: String) = executeUpdate(__db, __preparedStmtOfMarkMessageDeleted, servMsgId)

    /**
     * LIMIT ?,30 skips offset rows and takes 30, newest msgTime first, so offset 30 gives rows 31
     * to 60. The inner JOIN drops messages whose chatId has no row in chats.
     */
    override suspend fun getMessagesPage(offset: Int, chatId: String): List<MessageRecordDto> = executeQuery(
        __db,
        "SELECT m.msgId, m.msgmessage, c.localchatid AS localchatid, " +
            "c.servchatid AS servchatid, m.userId, m.receiverid, m.imgpath, m.filetype, " +
            "m.filekey, m.thumbnail, m.deliverystatus, m.readstatus, m.msgTime " +
            "FROM msgs m JOIN chats c ON m.chatId = c.chatId " +
            "WHERE m.isdeleted = 'False' AND m.chatId = ? ORDER BY m.msgTime DESC LIMIT ?,30",
        chatId, offset,
    ) { cursor ->
        // The page carries no server message id, message type or reply; filetype stands for the type.
        cursor.rows {
            // A NULL msgId throws here. The chatid slot gets the chats table's servchatid.
            val message = Message(it.int("msgId")!!, null, it.text("servchatid"), it.text("msgmessage"), it.text("userId"),
                it.text("receiverid"), it.text("deliverystatus"), it.text("filetype"), it.text("msgTime"), null, null,
                it.text("thumbnail"), null, null, null)
            MessageRecordDto(message, null)
        }
    }

    override suspend fun updateDeliveryStatus(msgId: String, deliveryStatus: String) =
        executeUpdate(__db, __preparedStmtOfUpdateDeliveryStatus, deliveryStatus, msgId)

    override suspend fun markRead(chatId: String) = executeUpdate(__db, __preparedStmtOfMarkRead, chatId)

    override suspend fun deleteMessagesForChat(chatId: String) = executeUpdate(__db, __preparedStmtOfDeleteMessagesForChat, chatId)

    override suspend fun countMessagesByUser(userid: String): Int = executeQuery(
        __db, "SELECT COUNT(*) FROM msgs WHERE receiverid = ? AND isdeleted = 'False'", userid,
    ) { it.firstInt() ?: 0 }

    override suspend fun updateDownloadStatus(servMsgId: String, msgDownloadStatus: Int) =
        executeUpdate(__db, __preparedStmtOfUpdateDownloadStatus, msgDownloadStatus, servMsgId)

    /**
     * Rows with a NULL servmsgid are left out as well, since NULL != '' is not true in SQL.
     */
    override suspend fun getAllMessages(): List<Message> =
        executeQuery(__db, "SELECT * FROM msgs where msgtype = 'encrypted' and servmsgid != '' ") { it.rows(::readMessage) }

    /**
     * Every column read here must exist in msgs, or getColumnIndexOrThrow throws.
     */
    private fun readMessage(c: Cursor) = Message(
        c.int("msgId")!!, c.text("servmsgid"), c.text("chatId"), c.text("msgmessage"), c.text("userId"), c.text("receiverid"),
        c.text("deliverystatus"), c.text("msgtype"), c.text("msgTime"), null, null, c.text("thumbnail"), null, null,
        c.int("downloadstatus"),
    )
}
