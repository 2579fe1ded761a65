package app.chat

import app.base.BaseViewModel
import app.chat.model.ChatMessage
import app.chat.model.ChatSession
import u6.toChatMessage
import u6.toChatSession
import u6.toMessage
import w5.ChatRepository

class ChatViewModel(private val repository: ChatRepository) : BaseViewModel() {

    var replyMessage: ChatMessage? = null
    var unreadCount = 0

    suspend fun getChat(chatId: String): ChatSession? =
        repository.findChat(chatId)?.toChatSession()

    suspend fun loadMessages(offset: Int, chatId: String): List<ChatMessage> =
        repository.loadMessages(offset, chatId).map { it.toChatMessage() }

    fun sendMessage(message: ChatMessage) {
        launchTask { repository.sendMessage(message.toMessage()) }
    }

    fun markRead(chatId: String?) {
        if (chatId == null) return
        launchTask { repository.markRead(chatId) }
    }

    fun clearHistory(chatId: String) {
        launchTask { repository.clearHistory(chatId) }
    }

    fun deleteMessage(servMsgId: String) {
        launchTask { repository.deleteMessage(servMsgId) }
    }

    fun archiveChat(chatId: String) {
        launchTask { repository.archiveChat(chatId) }
    }

    fun setBackground(chatId: String, background: String) {
        launchTask { repository.setBackground(chatId, background) }
    }

    fun setActiveStatus(activeStatus: String, chatId: String) {
        launchTask { repository.setActiveStatus(chatId, activeStatus) }
    }

    fun setMuted(isMute: String, chatId: String) {
        launchTask { repository.setMuted(chatId, isMute) }
    }

    fun setRevealStatus(revealStatus: String, chatId: String) {
        launchTask { repository.setRevealStatus(chatId, revealStatus) }
    }

    fun updateLastMessage(chatId: String, lastMessage: String, lastMessageTime: String) {
        launchTask { repository.updateLastMessage(chatId, lastMessage, lastMessageTime) }
    }

    fun updateMessage(chatId: String, message: String?, extraText: String?, isRevealed: String) {
        launchTask { repository.updateMessage(chatId, message, extraText, isRevealed) }
    }

    fun updateProfile(userName: String, profilePic: String, chatId: String) {
        launchTask { repository.updateProfile(chatId, userName, profilePic) }
    }
}
