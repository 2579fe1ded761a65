/*
 * Wraps the message, chat and notification DAOs behind suspend functions, and all of them except
 * getMessageByServerId switch to Dispatchers.IO before touching storage. Saving a message goes
 * through saveMessage, which also refreshes the owning chat's last-message preview so the chat
 * list matches the newest stored message. A message saved locally gets its server id later through
 * updateMessageServerId, and only then can getMessageByServerId find it. Most reads return DAO
 * results unchanged; two map rows to ChatMessage.
 */
package app.chat2

import app.chat.entity.ChatEntity
import app.chat.entity.Message
import app.chat.mapper.toChatMessage
import app.chat.model.ChatMessage
import app.message.dao.ChatDao
import app.message.dao.MediaDao
import app.message.dao.NotificationDao
import app.chat.type.MessageType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChatRepository(
    private val messagesDao: MediaDao,
    private val chatsDao: ChatDao,
    private val notificationsDao: NotificationDao
) {

    suspend fun saveMessage(message: Message) = withContext(Dispatchers.IO) {
        // The insert runs first, so if it throws, the chat preview below is left unchanged.
        messagesDao.insert(message)
        // msgtype stores the enum ordinal as text, so it is compared with the AUDIO ordinal turned
        // into a string. An audio message previews as the fixed voice-note label instead of its
        // body. A null body or time becomes an empty string.
        updateLastMessage(
            chatId = message.chatid, message = if (message.msgtype == MessageType.AUDIO.ordinal.toString()) "voice note..." else message.mymessage ?: "", time = message.time ?: ""
        )
    }

    /**
     * This call runs in the caller's coroutine context. A null from the DAO stays null, and only a
     * found row is mapped.
     */
    suspend fun getMessageByServerId(msgServId: String): ChatMessage? {
        return messagesDao.getMessageByServerId(msgServId)?.let { toChatMessage(it) }
    }

    suspend fun getChat(chatId: String): ChatEntity? = withContext(Dispatchers.IO) {
        return@withContext chatsDao.getChat(chatId)
    }

    suspend fun updateActiveStatus(chatId: String, activeStatus: String) = withContext(Dispatchers.IO) {
        chatsDao.updateActiveStatus(chatId, activeStatus)
    }

    suspend fun updateBackground(chatId: String, background: String) = withContext(Dispatchers.IO) {
        chatsDao.updateBackground(chatId, background)
    }

    suspend fun updateMute(chatId: String, mute: String) = withContext(Dispatchers.IO) {
        chatsDao.updateMute(chatId, mute)
    }

    suspend fun updateChatPic(chatId: String, pic: String) = withContext(Dispatchers.IO) {
        chatsDao.updateChatPic(chatId, pic)
    }

    suspend fun updateChatUser(chatId: String, userName: String, profilePic: String) = withContext(Dispatchers.IO) {
        chatsDao.updateChatUser(chatId, userName, profilePic)
    }

    suspend fun updateChatContact(chatId: String, userName: String, profilePic: String, revealed: String) =
        withContext(Dispatchers.IO) {
            chatsDao.updateChatContact(chatId, userName, profilePic, revealed)
        }

    suspend fun deleteNotification(notificationId: String) = withContext(Dispatchers.IO) {
        notificationsDao.deleteNotification(notificationId)
    }

    suspend fun deleteMessage(messageId: String) = withContext(Dispatchers.IO) {
        messagesDao.markMessageDeleted(messageId)
    }

    suspend fun deleteChat(chatId: String) = withContext(Dispatchers.IO) {
            // Messages are removed before the preview is blanked, so the chat never shows a
            // preview for a message that is gone.
            messagesDao.deleteMessagesForChat(chatId)
            // Empty message and time blank the preview, while the chat row itself is kept.
            chatsDao.updateLastMessage(chatId, "", "")
    }

    suspend fun updateMessageStatus(messageId: String, downloadStatus: Int) = withContext(Dispatchers.IO) {
        messagesDao.updateDownloadStatus(messageId, downloadStatus)
    }

    suspend fun updateLastMessage(chatId: String?, message: String, time: String) =
        withContext(Dispatchers.IO) {
            // A null chatId reaches the DAO as an empty id.
            chatsDao.updateLastMessage(chatId ?: "", message, time)

        }

    suspend fun getChatMessages(page: Int, chatId: String) = withContext(Dispatchers.IO) {
        return@withContext messagesDao.getMessagesPage(page,chatId)
    }

    suspend fun getUnreadCount(chatId: String): Int = withContext(Dispatchers.IO) {
        return@withContext messagesDao.countMessagesByUser(chatId)
    }

    suspend fun updateDeliveryStatus(messageId: String, status: String) = withContext(Dispatchers.IO) {
        messagesDao.updateDeliveryStatus(messageId, status)
    }

    suspend fun updateMessageServerId(messageId: String, serverMessageId: String, chatId: String) =
        withContext(Dispatchers.IO) {
        // This links the local messageId to the server's id within the chat, which later server-id
        // lookups depend on.
        messagesDao.updateServerMessageId(messageId, serverMessageId ,chatId)
        }

    suspend fun getAllMessages() = withContext(Dispatchers.IO) {
       // Every stored row is mapped, so the cost grows with the total message count.
       return@withContext messagesDao.getAllMessages().map {
           toChatMessage(it)
       }
    }

    suspend fun removeChat(chatId: String) = withContext(Dispatchers.IO) {
        chatsDao.clearChat(chatId)
    }

    /** Marks the chat's messages read. */
    suspend fun markRead(chatId: String) = withContext(Dispatchers.IO) {
        messagesDao.markRead(chatId)
    }

    /** Flags the chat deleted; the chat lists leave it out, its row and messages stay. */
    suspend fun archiveChat(chatId: String) = withContext(Dispatchers.IO) {
        chatsDao.updateDeleted(chatId, "1")
    }

    suspend fun setRevealStatus(chatId: String, revealStatus: String) = withContext(Dispatchers.IO) {
        chatsDao.updateRevealed(chatId, revealStatus)
    }
}
