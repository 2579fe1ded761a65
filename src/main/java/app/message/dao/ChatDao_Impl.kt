/*
 * Implements ChatDao over the chats table, plus one update on msgs, with Room's insertion adapter
 * and shared prepared statements. Writes run through statements built once per DAO, and rows are
 * mapped by readChat or readServerChatRef, or inline where a query aliases its columns. Most
 * writes match on chatId; updateLastMessage and deleteByServerId match on servchatid instead. The
 * chat's active state lives in autodel: updateActiveStatus writes it, and the list queries filter
 * on its values.
 */
package app.message.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import app.chat.entity.ChatEntity
import app.chat.model.PendingRevealChat
import app.chat.model.RejectedRevealChat
import chat.message.ServerChatRef

/** ChatDao over `chats`, hand-written as room-compiler would write it. */
class ChatDao_Impl(private val __db: RoomDatabase) : ChatDao {
    /**
     * INSERT OR REPLACE: inserting a chat that clashes on a unique key overwrites the whole row,
     * all fourteen columns.
     */
    private val __insertionAdapterOfChatEntity = insertionAdapter<ChatEntity>(
        __db,
        "INSERT OR REPLACE INTO `chats` (`chatId`,`servchatid`,`localchatid`,`username`,`profilepic`,`revealed`,`myuserid`," +
            "`receiverid`,`lastmess`,`lastmesstime`,`autodel`,`isdeleted`,`mute`,`background`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
    ) {
        arrayOf(it.chatId, it.servchatid, it.localchatid, it.username, it.profilepic, it.revealed, it.myuserid,
            it.receiverid, it.lastmess, it.lastmesstime, it.autodel, it.isDeleted, it.mute, it.background)
    }
    /**
     * Keyed by the server's chat id, since the last message is updated from a server-side id.
     */
    private val __preparedStmtOfUpdateLastMessage =
        sharedStatement(__db, "UPDATE chats SET lastmess = ?, lastmesstime = ? WHERE servchatid = ?")
    /**
     * A soft delete: it only sets the flag, and the list queries show just rows whose isdeleted is
     * '0'.
     */
    private val __preparedStmtOfUpdateDeleted = sharedStatement(__db, "UPDATE chats SET isdeleted = ? WHERE chatId = ?")
    private val __preparedStmtOfUpdateChatContact =
        sharedStatement(__db, "UPDATE chats SET username = ?, profilepic = ?, revealed = ? WHERE chatId = ?")
    private val __preparedStmtOfUpdateMute = sharedStatement(__db, "UPDATE chats SET mute = ? WHERE chatId = ?")
    private val __preparedStmtOfDeleteByServerId = sharedStatement(__db, "DELETE FROM chats WHERE servchatid = ?")
    private val __preparedStmtOfUpdateChatUser =
        sharedStatement(__db, "UPDATE chats SET username = ?, profilepic = ? WHERE chatId = ?")
    private val __preparedStmtOfUpdateChatPic = sharedStatement(__db, "UPDATE chats SET profilepic = ? WHERE chatId = ?")
    private val __preparedStmtOfUpdateBackground = sharedStatement(__db, "UPDATE chats SET background = ? WHERE chatId = ?")
    private val __preparedStmtOfUpdateActiveStatus = sharedStatement(__db, "UPDATE chats SET autodel = ? WHERE chatId = ?")
    private val __preparedStmtOfUpdateRevealed = sharedStatement(__db, "UPDATE chats SET revealed = ? WHERE chatId = ?")
    /**
     * Removes the row outright by chatId, unlike updateDeleted, which only sets a flag.
     */
    private val __preparedStmtOfMarkDeleted = sharedStatement(__db, "DELETE FROM chats WHERE chatId = ?")
    /**
     * Writes to msgs, not chats: every message of the chat gets isdeleted 'True' and an empty
     * imgpath, and the chat row itself stays.
     */
    private val __preparedStmtOfClearChat =
        sharedStatement(__db, "UPDATE msgs SET isdeleted = 'True',imgpath = '' WHERE chatId = ?")

    override suspend fun insert(obj: ChatEntity): Long = executeInsert(__db, __insertionAdapterOfChatEntity, obj)

    /**
     * The first matching row, or null when the chatId is unknown.
     */
    override suspend fun getChat(chatId: String): ChatEntity? =
        executeQuery(__db, "SELECT * FROM chats WHERE chatId = ?", chatId) { it.firstRow(::readChat) }

    override suspend fun updateLastMessage(serverChatId: String, lastMessage: String, lastMessageTime: String) =
        executeUpdate(__db, __preparedStmtOfUpdateLastMessage, lastMessage, lastMessageTime, serverChatId)

    /**
     * Pages of 30 by row offset (offset 30 yields rows 31 to 60), newest last message first. Chats
     * with autodel '-1' or a set deleted flag are skipped. SQLite matches lastMessTime to
     * lastmesstime because column names ignore case.
     */
    override suspend fun getUserChats(userid: String, offset: Int): List<ChatEntity> = executeQuery(
        __db,
        "SELECT * FROM chats WHERE receiverid = ?  AND autodel != '-1' AND isdeleted = '0' ORDER BY lastMessTime DESC LIMIT ?,30",
        userid, offset,
    ) { it.rows(::readChat) }

    override suspend fun updateDeleted(chatId: String, isdeleted: String) =
        executeUpdate(__db, __preparedStmtOfUpdateDeleted, isdeleted, chatId)

    override suspend fun updateChatContact(chatId: String, userName: String, profilePic: String, revealed: String) =
        executeUpdate(__db, __preparedStmtOfUpdateChatContact, userName, profilePic, revealed, chatId)

    /**
     * Same as getUserChats, except that chats whose autodel is 'inactive' are also skipped.
     */
    override suspend fun getActiveUserChats(userid: String, offset: Int): List<ChatEntity> = executeQuery(
        __db,
        "SELECT * FROM chats WHERE receiverid = ? AND autodel != 'inactive' AND autodel != '-1' AND isdeleted = '0' ORDER BY lastMessTime DESC LIMIT ?,30",
        userid, offset,
    ) { it.rows(::readChat) }

    /**
     * Reads the localchatid of the first row with that server id.
     */
    override suspend fun getLocalChatId(serverChatId: String): Int? =
        executeQuery(__db, "SELECT localchatid FROM chats WHERE servchatid = ?", serverChatId) { it.firstInt() }

    override suspend fun updateMute(chatId: String, isMute: String) = executeUpdate(__db, __preparedStmtOfUpdateMute, isMute, chatId)

    /**
     * Only chats that already have a server id; the aliases rename the columns to the names the
     * row reader below asks for.
     */
    override suspend fun getAllChatSummaries(): List<PendingRevealChat> = executeQuery(
        __db,
        "SELECT c.chatId, c.servchatid AS serverChatId, c.localchatid AS localChatId, " +
            "c.username AS userName, c.myuserid AS myUserId, c.receiverid AS receiverId " +
            "FROM chats c WHERE c.servchatid != ''",
    ) { cursor ->
        cursor.rows {
            PendingRevealChat(it.text("chatId")!!, it.text("serverChatId")!!, it.int("localChatId")!!,
                it.text("userName")!!, it.text("myUserId")!!, it.text("receiverId")!!)
        }
    }

    /**
     * Keyed by servchatid, so every row carrying that server id is removed.
     */
    override suspend fun deleteByServerId(servChatId: String) = executeUpdate(__db, __preparedStmtOfDeleteByServerId, servChatId)

    override suspend fun updateChatUser(chatId: String, userName: String, profilePic: String) =
        executeUpdate(__db, __preparedStmtOfUpdateChatUser, userName, profilePic, chatId)

    override suspend fun updateChatPic(chatId: String, profilePic: String) =
        executeUpdate(__db, __preparedStmtOfUpdateChatPic, profilePic, chatId)

    override suspend fun updateBackground(chatId: String, background: String) =
        executeUpdate(__db, __preparedStmtOfUpdateBackground, background, chatId)

    override suspend fun updateActiveStatus(chatId: String, activeStatus: String) =
        executeUpdate(__db, __preparedStmtOfUpdateActiveStatus, activeStatus, chatId)

    override suspend fun updateRevealed(chatId: String, revealed: String) =
        executeUpdate(__db, __preparedStmtOfUpdateRevealed, revealed, chatId)

    override suspend fun markDeleted(chatId: String) = executeUpdate(__db, __preparedStmtOfMarkDeleted, chatId)

    override suspend fun clearChat(chatId: String) = executeUpdate(__db, __preparedStmtOfClearChat, chatId)

    /**
     * Pages of 10, not 30. It skips 'inactive' chats but, unlike getUserChats, keeps those whose
     * autodel is '-1'.
     */
    override suspend fun getUserChatsWithOffset(userId: String, offset: Int): List<ChatEntity> = executeQuery(
        __db,
        "SELECT * FROM chats WHERE receiverid = ? AND autodel != 'inactive' AND isdeleted = '0' ORDER BY lastMessTime DESC LIMIT ?,10",
        userId, offset,
    ) { it.rows(::readChat) }

    /**
     * Null both when no row matches and when the stored servchatid is NULL.
     */
    override suspend fun getServerChatId(chatId: String): String? =
        executeQuery(__db, "SELECT servchatid FROM chats WHERE chatId = ?", chatId) {
            if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null
        }

    /**
     * Same filter as getAllChatSummaries, but only the two ids; getPendingChats reads the opposite
     * set. A NULL servchatid matches neither comparison.
     */
    override suspend fun getAllChatsForSync(): List<ServerChatRef> = executeQuery(
        __db, "SELECT localchatid AS localChatId, servchatid AS serverChatId FROM chats WHERE servchatid != ''",
    ) { it.rows(::readServerChatRef) }

    /**
     * Chats whose revealed flag is '0'; the columns are aliased to the names the reader asks for.
     */
    override suspend fun getAllContacts(): List<RejectedRevealChat> = executeQuery(
        __db, "SELECT chatId, receiverid AS receiverId, myuserid AS myUserId, revealed FROM chats WHERE revealed = '0'",
    ) { cursor ->
        cursor.rows { RejectedRevealChat(it.text("chatId")!!, it.text("receiverId")!!, it.text("myUserId")!!, it.text("revealed")!!) }
    }

    /**
     * Chats with no server id yet (an empty servchatid); the chatId column is selected but not
     * read into ServerChatRef.
     */
    override suspend fun getPendingChats(): List<ServerChatRef> = executeQuery(
        __db, "SELECT chatId, localchatid AS localChatId, servchatid AS serverChatId FROM chats WHERE servchatid = ''",
    ) { it.rows(::readServerChatRef) }

    /**
     * Columns are read by name into ChatEntity's constructor order, and every one with !!, so a
     * NULL in any column throws.
     */
    private fun readChat(c: Cursor) = ChatEntity(
        c.text("chatId")!!, c.text("servchatid")!!, c.int("localchatid")!!, c.text("username")!!, c.text("profilepic")!!,
        c.text("revealed")!!, c.text("myuserid")!!, c.text("receiverid")!!, c.text("lastmess")!!, c.text("lastmesstime")!!,
        c.text("autodel")!!, c.text("isdeleted")!!, c.text("mute")!!, c.text("background")!!,
    )

    // ServerChatRef's two fields take the query's two columns in order.
    private fun readServerChatRef(c: Cursor) = ServerChatRef(c.text("localChatId")!!, c.text("serverChatId")!!)
}
