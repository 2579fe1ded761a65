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

/**
 * Every method moves its DAO call onto Dispatchers.IO, so callers may invoke these from the main
 * thread. Each one makes a single DAO call, except deleteChat and hideChat.
 */
class EndDateRepository(
    private val messagesDao: MediaDao,
    private val chatsDao: ChatDao,
    private val notificationsDao: NotificationDao,
) {

    /**
     * The three deletes are separate calls with no enclosing transaction shown. If one throws, the
     * earlier deletes have already taken effect and the later ones are skipped.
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

    suspend fun countMessages(chatId: String): Int {
        return withContext(Dispatchers.IO) {
            chatsDao.getLocalChatId(chatId) ?: 0
        }
    }

    suspend fun countUnreadMessages(chatId: String, userId: String): Int {
        return withContext(Dispatchers.IO) {
            messagesDao.countUnread(chatId, userId)
        }
    }

    suspend fun loadMessagesFrom(chatId: String, offset: Int): List<ChatEntity> {
        return withContext(Dispatchers.IO) {
            chatsDao.getUserChatsWithOffset(chatId, offset)
        }
    }

    suspend fun getChatTitle(chatId: String): String? {
        return withContext(Dispatchers.IO) {
            chatsDao.getServerChatId(chatId)
        }
    }

    suspend fun getAllChats(): List<ServerChatRef> {
        return withContext(Dispatchers.IO) {
            chatsDao.getPendingChats()
        }
    }

    suspend fun getChatSummaries(): List<ServerChatRef> {
        return withContext(Dispatchers.IO) {
            chatsDao.getAllChatsForSync()
        }
    }

    suspend fun getAllContacts(): List<PendingRevealChat> {
        return withContext(Dispatchers.IO) {
            chatsDao.getAllChatSummaries()
        }
    }

    suspend fun getAllNotifications(): List<RejectedRevealChat> {
        return withContext(Dispatchers.IO) {
            chatsDao.getAllContacts()
        }
    }

    /**
     * Only the chat row is updated. Messages are left in place, unlike hideChat.
     */
    suspend fun markChatRead(chatId: String) {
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
     * Unlike deleteChat, the chat row and its notifications are kept. Only the messages are
     * removed.
     */
    suspend fun hideChat(chatId: String) {
        withContext(Dispatchers.IO) {
            // Flag the chat as deleted, then drop its messages
            chatsDao.updateDeleted(chatId, "1")
            messagesDao.deleteMessagesForChat(chatId)
        }
    }

    /**
     * Writes the contact fields onto the chat row for chatId through chatsDao. notificationsDao is
     * not touched.
     */
    suspend fun updateChatContact(
        chatId: String,
        userName: String,
        profilePic: String,
        revealed: String,
    ) {
        withContext(Dispatchers.IO) {
            chatsDao.updateChatContact(chatId, userName, profilePic, revealed)
        }
    }


}
