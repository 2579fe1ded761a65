/*
 * Notification data for a chat: a fixed chat id plus an optional username and profile picture id;
 * the notification id starts null and is assigned later through setNotificationId.
 */
package chat.message

class ChatNotification(chatid: String, private val username: String?, private val profilePicId: String?) {
    private val chatId: String
    private var notificationId: String? = null

    fun getChatId(): String {
        return chatId
    }

    fun getUsername(): String? {
        return username
    }

    fun getProfilePicId(): String? {
        return profilePicId
    }

    fun setNotificationId(notid: String?) {
        notificationId = notid
    }

    fun getNotificationId(): String? {
        return notificationId
    }

    init {
        chatId = chatid
    }
}
