package app.chat

import app.base.BaseViewModel
import app.chat.model.ChatMessage
import app.chat.model.ChatSession
import app.chat.mapper.toChatMessage
import app.chat.mapper.toChatSession
import app.chat.mapper.toMessage
import app.chat2.ChatRepository

/**
 * Wraps the repository for the chat screen: the two suspend readers return converted results
 * straight to the caller, while every write is handed to launchTask and the method returns without
 * a result.
 */
class ChatViewModel(private val repository: ChatRepository) : BaseViewModel() {

    var replyMessage: ChatMessage? = null
    var unreadCount = 0

    /**
     * Returns null when the repository finds no chat; otherwise maps the stored record to a
     * ChatSession.
     */
    suspend fun getChat(chatId: String): ChatSession? =
        repository.getChat(chatId)?.toChatSession()

    /**
     * The offset is passed through unchanged, so any paging rules are the repository's; each
     * returned item is mapped to a ChatMessage, keeping its order.
     */
    suspend fun loadMessages(offset: Int, chatId: String): List<ChatMessage> =
        repository.getChatMessages(offset, chatId).map { it.toChatMessage() }

    fun sendMessage(message: ChatMessage) {
        launchTask { repository.saveMessage(message.toMessage()) }
    }

    /**
     * A null chatId returns early and no task is launched.
     */
    fun markRead(chatId: String?) {
        if (chatId == null) return
        launchTask { repository.markRead(chatId) }
    }

    fun clearHistory(chatId: String) {
        launchTask { repository.deleteChat(chatId) }
    }

    fun deleteMessage(servMsgId: String) {
        launchTask { repository.deleteMessage(servMsgId) }
    }

    fun archiveChat(chatId: String) {
        launchTask { repository.archiveChat(chatId) }
    }

    fun setBackground(chatId: String, background: String) {
        launchTask { repository.updateBackground(chatId, background) }
    }

    /**
     * Parameters arrive with the status before chatId, but the repository takes chatId first;
     * setMuted, setRevealStatus and updateProfile reorder their arguments the same way.
     */
    fun setActiveStatus(activeStatus: String, chatId: String) {
        launchTask { repository.updateActiveStatus(chatId, activeStatus) }
    }

    fun setMuted(isMute: String, chatId: String) {
        launchTask { repository.updateMute(chatId, isMute) }
    }

    fun setRevealStatus(revealStatus: String, chatId: String) {
        launchTask { repository.setRevealStatus(chatId, revealStatus) }
    }

    fun updateLastMessage(chatId: String, lastMessage: String, lastMessageTime: String) {
        launchTask { repository.updateLastMessage(chatId, lastMessage, lastMessageTime) }
    }

    /**
     * A null userName or profilePic becomes an empty string, so the repository never receives null
     * for either.
     */
    fun updateChatContact(chatId: String, userName: String?, profilePic: String?, isRevealed: String) {
        launchTask { repository.updateChatContact(chatId, userName ?: "", profilePic ?: "", isRevealed) }
    }

    fun updateProfile(userName: String, profilePic: String, chatId: String) {
        launchTask { repository.updateChatUser(chatId, userName, profilePic) }
    }
}
