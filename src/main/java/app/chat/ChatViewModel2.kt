package app.chat

import app.base.BaseViewModel
import app.chat.model.ChatListItem
import app.viewmodel.PagesViewModel
import com.solodating.R

/** Pages the user's chats from the database for the share target (SendFileActivity), the way the chat list does. */
class ChatViewModel2(private val pages: PagesViewModel) : BaseViewModel() {

    /** Up to 20 chats from offset, newest first, each with the avatar shown until its picture loads; any chat can take any file. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun getChats(offset: Int, userId: String, fileType: String?, isPremiumUser: Boolean): List<ChatListItem> =
        pages.loadItems(offset, userId, false).take(20).onEach { it.avatarRes = R.drawable.accountprofilepic }
}
