/*
 * Holds one chat-list entry: its ids, activity and reveal flags as strings, unread count, time and
 * last message, plus profile details set after construction. get() returns an independent copy for
 * Provider.
 */
package app.chat.model

import app.provider.Provider
import app.util2.AppConstants

class ChatListItem(val servChatId: String, val receiverId: String, var isactive: String, var numnotifications: Int, var time: String, var revealed:String, var lastMessage: String) : Provider<ChatListItem> {

    var username: String? = null
    var profilePic: String? = null
    private var flagged: Boolean = false
    var avatarRes: Int = 0

    override fun get(): ChatListItem {
        // The constructor copies only the seven primary fields, so each property declared in the
        // body needs its own copy line below.
        val copy = ChatListItem(servChatId, receiverId, isactive, numnotifications, time, revealed, lastMessage)
        copy.username = username
        copy.avatarRes = avatarRes
        copy.profilePic = profilePic
        copy.flagged = flagged
        return copy
    }

    fun getProfilePicPath(): String {
        // A null profilePic is concatenated as the text "null".
        return AppConstants.BASE_PATH + AppConstants.PROFILE_PIC_FOLDER + profilePic + ".jpg"
    }

    /**
     * isactive is matched as exact text, so any other value makes all three checks false.
     */
    fun isActiveZero(): Boolean {
        return isactive == "0"
    }

    fun isActiveOne(): Boolean {
        return isactive == "1"
    }

    fun isActiveMinusOne(): Boolean {
        return isactive == "-1"
    }

    fun isRevealed(): Boolean {
        return revealed == "1"
    }

    fun isFlagged(): Boolean {
        return flagged
    }

    fun setFlagged(flagged: Boolean) {
        this.flagged = flagged
    }

    fun setNumNotificationCount(numnotification: Int) {
        numnotifications = numnotification
    }

    fun setProfile(username: String?, profilepic: String?) {
        this.username = username
        this.profilePic = profilepic
    }
}
