/*
 * Connects notification and chat storage to the UI. Paging is a suspend call that returns items,
 * while delete, dismiss, accept and reveal actions run through launch and return nothing. The UI
 * must assign showEmptyView and notificationsList before reading them. Gender and user id are read
 * from preferences once, on first access, and later preference changes are not seen.
 */
package app.chat.viewmodel

import app.base.BaseViewModel
import app.chat.model.ChatItem as NotificationItem
import app.di.factory.EndDateRepository
import app.di.factory.NotificationRepository
import app.chat.entity.ChatEntity
import app.prefs.PreferenceStore
import androidx.compose.runtime.MutableState
import java.util.Calendar
import kotlinx.coroutines.launch
import androidx.compose.runtime.snapshots.SnapshotStateList

class NotificationViewModel(
    private val notificationRepository: NotificationRepository,
    private val chatsRepository: EndDateRepository,
    private val sharedPref: PreferenceStore
) : BaseViewModel() {
    lateinit var showEmptyView: MutableState<Boolean>
    lateinit var notificationsList: SnapshotStateList<NotificationItem>
    /**
     * True only when the stored gender is exactly "0"; any other value gives false.
     */
    private val isMaleLazy by lazy { sharedPref.gender == "0" }
    private val userIdLazy by lazy { sharedPref.userId }
    val userId: String
        get() = userIdLazy

    suspend fun loadNotifications(offset: Int, isMale: Boolean): List<NotificationItem> {
        return notificationRepository.getNotificationsPage(offset, isMale)
    }

    fun removeNotification(id: String?) {
        if (id != null) {
            launch {
                notificationRepository.deleteNotificationsByRequestId(id)
            }
        }

    }

    /**
     * A null notificationId does nothing. The notification is set to "1" only after insertChat
     * returns, since both run in order in one coroutine. servReqId serves as both chat ids, hostId
     * as the local user and userid as the receiver.
     */
    fun acceptChatRequest(userid: String, hostId: String, servReqId: String, notificationId: String?) {
        if (notificationId != null) {
            launch {
                val timestamp = Calendar.getInstance().timeInMillis.toString()
                chatsRepository.insertChat(
                    ChatEntity(
                        chatId = servReqId,
                        servchatid = servReqId,
                        myuserid = hostId,
                        receiverid = userid,
                        autodel = "0",
                        lastmesstime = timestamp
                    )
                )
                notificationRepository.updateNotification(notificationId, "1")
            }
        }
    }

    /**
     * Unlike removeNotification, a null id is still passed to the repository.
     */
    fun removeNotificationsByType(id: String?, notType: String) {
        launch {
            notificationRepository.dismissNotification(id, notType)
        }
    }
    fun revealChat(chatId: String, type: String?, content: String?, isRevealed: String) {
        launch {
            // Null type or content is stored as an empty string.
            chatsRepository.updateChatContact(chatId, type.orEmpty(), content.orEmpty(), isRevealed)
        }
    }
    val isMale: Boolean
        get() = isMaleLazy
}
