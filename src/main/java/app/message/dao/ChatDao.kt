/*
 * Room queries over the chats table, plus one that writes to msgs. A chat has a local chatId and a
 * server id, servchatid, which stays empty until the server assigns one. getPendingChats and
 * getAllChatsForSync split chats on whether that id is empty. The list queries page with LIMIT
 * offset,count and filter on the autodel column that updateActiveStatus writes. insertChat and
 * restoreChat are default methods that combine getChat with an insert or an update.
 */
package app.message.dao

import androidx.room.Dao
import androidx.room.Query
import app.chat.entity.ChatEntity
import app.chat.model.PendingRevealChat
import app.chat.model.RejectedRevealChat
import chat.message.ServerChatRef

@Dao
interface ChatDao:BaseDao<ChatEntity>{
    @Query("SELECT * FROM chats WHERE chatId = :chatId")
    suspend fun getChat(chatId: String): ChatEntity?

    @Query("UPDATE chats SET lastmess = :lastMessage, lastmesstime = :lastMessageTime WHERE servchatid = :serverChatId")
    suspend fun updateLastMessage(serverChatId: String, lastMessage: String, lastMessageTime: String)



   /**
    * Returns pages of 30, with the newest last message first; for example, offset 60 returns rows
    * 61 to 90. Chats with autodel '-1', or with an isdeleted value other than '0', are left out.
    */
   @Query("SELECT * FROM chats WHERE receiverid = :userid  AND autodel != '-1' AND isdeleted = '0' ORDER BY lastMessTime DESC LIMIT :offset,30")
   suspend fun getUserChats(userid:String,offset:Int): List<ChatEntity>


    @Query("UPDATE chats SET isdeleted = :isdeleted WHERE chatId = :chatId")
    suspend fun updateDeleted(chatId: String,isdeleted:String)

    @Query(
        "UPDATE chats SET username = :userName, " +
            "profilepic = :profilePic, " +
            "revealed = :revealed " +
            "WHERE chatId = :chatId"
    )
    /**
     * Overwrites the name, picture and revealed flag together; updateChatUser below leaves
     * revealed unchanged.
     */
    suspend fun updateChatContact(
        chatId: String,
        userName: String,
        profilePic: String,
        revealed: String,
    )

    /**
     * Uses the same 30-row page as getUserChats, but also drops chats whose autodel is 'inactive'.
     */
    @Query("SELECT * FROM chats WHERE receiverid = :userid AND autodel != 'inactive' AND autodel != '-1' AND isdeleted = '0' ORDER BY lastMessTime DESC LIMIT :offset,30")
    suspend fun getActiveUserChats(userid: String, offset: Int): List<ChatEntity>

    // Inserts the chat only when no chat with the same id is stored yet
    suspend fun insertChat(chatsEntity: ChatEntity) {
        // Checking first stops the REPLACE policy of insert from overwriting a stored chat that
        // has the same chatId.
        if (getChat(chatsEntity.chatId) == null) insert(chatsEntity)
    }

    @Query("SELECT localchatid FROM chats WHERE servchatid = :serverChatId")
    suspend fun getLocalChatId(serverChatId: String): Int?

    @Query("UPDATE chats SET mute = :isMute WHERE chatId = :chatId")
    suspend fun updateMute(chatId: String, isMute: String)

    /**
     * Covers only chats that already have a server id; the aliases map the columns onto
     * PendingRevealChat fields.
     */
    @Query(
        "SELECT c.chatId, c.servchatid AS serverChatId, c.localchatid AS localChatId, " +
            "c.username AS userName, c.myuserid AS myUserId, c.receiverid AS receiverId " +
            "FROM chats c WHERE c.servchatid != ''",
    )
    suspend fun getAllChatSummaries(): List<PendingRevealChat>

    @Query("DELETE FROM chats WHERE servchatid = :servChatId")
    suspend fun deleteByServerId(servChatId: String)

    @Query(
        "UPDATE chats SET username = :userName, " +
            "profilepic = :profilePic " +
            "WHERE chatId = :chatId",
    )
    suspend fun updateChatUser(
        chatId: String,
        userName: String,
        profilePic: String,
    )

    @Query("UPDATE chats SET profilepic = :profilePic WHERE chatId = :chatId")
    suspend fun updateChatPic(chatId: String, profilePic: String)

    @Query("UPDATE chats SET background = :background WHERE chatId = :chatId")
    suspend fun updateBackground(chatId: String, background: String)

    /**
     * Writes autodel, the column that the list queries compare with 'inactive' and '-1'.
     */
    @Query("UPDATE chats SET autodel = :activeStatus WHERE chatId = :chatId")
    suspend fun updateActiveStatus(chatId: String, activeStatus: String)

    @Query("UPDATE chats SET revealed = :revealed WHERE chatId = :chatId")
    suspend fun updateRevealed(chatId: String, revealed: String)

    /**
     * Removes the row instead of setting isdeleted, so getChat and restoreChat return null for
     * this chat afterwards.
     */
    @Query("DELETE FROM chats WHERE chatId = :chatId")
    suspend fun markDeleted(chatId: String)

    // Returns the stored chat, clearing its deleted flag when it is set
    suspend fun restoreChat(chatId: String): ChatEntity? {
        val chat = getChat(chatId)
        if (chat != null && chat.isDeleted == "1") updateDeleted(chatId, "0")
        // The entity was read before the update, so its isDeleted field still holds '1'.
        return chat
    }

    /**
     * Acts on msgs, not chats: every message in the chat gets isdeleted 'True' and an empty
     * imgpath, but the rows are kept.
     */
    @Query("UPDATE msgs SET isdeleted = 'True',imgpath = '' WHERE chatId = :chatId")
    suspend fun clearChat(chatId: String)

    /**
     * Returns pages of 10 instead of 30, and unlike getActiveUserChats it keeps chats whose
     * autodel is '-1'.
     */
    @Query("SELECT * FROM chats WHERE receiverid = :userId AND autodel != 'inactive' AND isdeleted = '0' ORDER BY lastMessTime DESC LIMIT :offset,10")
    suspend fun getUserChatsWithOffset(userId: String, offset: Int): List<ChatEntity>

    /**
     * Returns null when no chat has this chatId.
     */
    @Query("SELECT servchatid FROM chats WHERE chatId = :chatId")
    suspend fun getServerChatId(chatId: String): String?

    @Query("SELECT localchatid AS localChatId, servchatid AS serverChatId FROM chats WHERE servchatid != ''")
    suspend fun getAllChatsForSync(): List<ServerChatRef>

    @Query(
        "SELECT chatId, receiverid AS receiverId, myuserid AS myUserId, revealed " +
            "FROM chats WHERE revealed = '0'",
    )
    suspend fun getAllContacts(): List<RejectedRevealChat>

    /**
     * The complement of getAllChatsForSync: these are the chats still waiting for a server id.
     */
    @Query("SELECT chatId, localchatid AS localChatId, servchatid AS serverChatId FROM chats WHERE servchatid = ''")
    suspend fun getPendingChats(): List<ServerChatRef>
}
