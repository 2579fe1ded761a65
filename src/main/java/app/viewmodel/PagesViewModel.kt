package app.viewmodel

import app.base.BaseViewModel
import app.chat.model.ChatListItem
import app.di.factory.EndDateRepository

/** Pages the user's chats from the database for the chat list (MainActivity). */
class PagesViewModel(private val repository: EndDateRepository) : BaseViewModel() {

    /**
     * Up to 30 chats from offset, newest first; activeOnly also leaves out the inactive ones. Each item
     * counts the chat's unread messages to userId, and shows the partner's name once the chat is revealed.
     */
    suspend fun loadItems(offset: Int, userId: String, activeOnly: Boolean): List<ChatListItem> {
        val chats = if (activeOnly) repository.loadActiveChats(userId, offset) else repository.loadChats(userId, offset)
        return chats.map { chat ->
            ChatListItem(
                chat.servchatid, chat.myuserid, chat.autodel,
                repository.countUnreadMessages(chat.servchatid, userId), chat.lastmesstime, chat.revealed, chat.lastmess
            ).apply { setProfile(chat.username, chat.profilepic) }
        }
    }
}
