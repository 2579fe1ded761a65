/*
 * Wraps the chat, message and notification DAOs so that each read and write runs on the IO
 * dispatcher, keeping database work off the caller's thread. Every method is a suspend function
 * and must be called from a coroutine. The repository keeps no state of its own beyond the three
 * DAO references. Chat ids flow unchanged into whichever DAO calls each method uses.
 */
package app.di.factory

import app.chat.entity.ChatEntity
import app.chat.model.PendingRevealChat
import app.chat.model.RejectedRevealChat
import app.message.dao.ChatDao
import app.message.dao.MediaDao
import app.message.dao.NotificationDao
import chat.message.ServerChatRef
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EndDateRepository(
    private val messagesDao: MediaDao,
    private val chatsDao: ChatDao,
    private val notificationsDao: NotificationDao,
) {

    /**
     * Removes the chat row, its messages and its notifications, all keyed by the same id. The
     * three deletes run one after another, so if one throws, the later ones are skipped.
     */
    suspend fun deleteChat(chatId: String) {
        withContext(Dispatchers.IO) {
            chatsDao.deleteByServerId(chatId)
            messagesDao.deleteMessagesForChat(chatId)
            notificationsDao.deleteByRequestId(chatId)
        }
    }

    suspend fun loadActiveChats(userId: String, offset: Int): List<ChatEntity> {
        return withContext(Dispatchers.IO) {
            chatsDao.getActiveUserChats(userId, offset)
        }
    }

    suspend fun loadChats(userId: String, offset: Int): List<ChatEntity> {
        return withContext(Dispatchers.IO) {
            chatsDao.getUserChats(userId, offset)
        }
    }

    suspend fun getLocalChatId(serverChatId: String): Int {
        return withContext(Dispatchers.IO) {
            // A null from the DAO becomes 0, so a result of 0 means no local chat matched the
            // server id.
            chatsDao.getLocalChatId(serverChatId) ?: 0
        }
    }

    suspend fun countUnreadMessages(chatId: String, userId: String): Int {
        return withContext(Dispatchers.IO) {
            messagesDao.countUnread(chatId, userId)
        }
    }

    suspend fun loadChatsWithOffset(userId: String, offset: Int): List<ChatEntity> {
        return withContext(Dispatchers.IO) {
            chatsDao.getUserChatsWithOffset(userId, offset)
        }
    }

    /**
     * Unlike getLocalChatId, a missing chat is passed through as null here.
     */
    suspend fun getServerChatId(chatId: String): String? {
        return withContext(Dispatchers.IO) {
            chatsDao.getServerChatId(chatId)
        }
    }

    suspend fun getPendingChats(): List<ServerChatRef> {
        return withContext(Dispatchers.IO) {
            chatsDao.getPendingChats()
        }
    }

    suspend fun getAllChatsForSync(): List<ServerChatRef> {
        return withContext(Dispatchers.IO) {
            chatsDao.getAllChatsForSync()
        }
    }

    suspend fun getAllChatSummaries(): List<PendingRevealChat> {
        return withContext(Dispatchers.IO) {
            chatsDao.getAllChatSummaries()
        }
    }

    /**
     * Reads the DAO's getAllContacts query and returns its rows typed as RejectedRevealChat.
     */
    suspend fun getUnrevealedChats(): List<RejectedRevealChat> {
        return withContext(Dispatchers.IO) {
            chatsDao.getAllContacts()
        }
    }

    /**
     * Only the chat row is deleted. Messages are left in place, unlike hideChat.
     */
    suspend fun deleteChatRow(chatId: String) {
        withContext(Dispatchers.IO) {
            chatsDao.markDeleted(chatId)
        }
    }

    suspend fun insertChat(chat: ChatEntity) {
        withContext(Dispatchers.IO) {
            chatsDao.insertChat(chat)
        }
    }

    /**
     * Keeps the chat row but sets its deleted flag to the string "1", then removes its messages.
     * If the flag update throws, the messages stay in place.
     */
    suspend fun hideChat(chatId: String) {
        withContext(Dispatchers.IO) {
            // Flag the chat as deleted, then drop its messages
            chatsDao.updateDeleted(chatId, "1")
            messagesDao.deleteMessagesForChat(chatId)
        }
    }

    suspend fun updateChatContact(
        chatId: String,
        userName: String,
        profilePic: String,
        revealed: String,
    ) {
        // All four values are passed in a single DAO call, so callers must supply current values
        // for fields they do not mean to change.
        withContext(Dispatchers.IO) {
            chatsDao.updateChatContact(chatId, userName, profilePic, revealed)
        }
    }


}
