package viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.di.factory.NotificationRepository
import app.message.dao.MessageDao
import app.prefs.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Home's data: the signed-in user's profile, the update priority and the counts its badges show. */
class HomeViewModel(
    private val notificationRepository: NotificationRepository,
    private val messageDao: MessageDao,
    private val prefs: PreferenceStore
) : BaseViewModel() {

    class UserProfile(val userId: String, val username: String?, val profilePicId: String?)

    val userProfile = MutableLiveData<UserProfile?>()
    val updatePriority = MutableLiveData<Int>()

    fun loadData() {
        refresh()
        // the server names no update priority: 0 asks only for an update that Play has already downloaded
        updatePriority.value = 0
    }

    fun refresh() {
        userProfile.value = UserProfile(prefs.getUserId(), prefs.getUsername(), prefs.getProfilePicId())
    }

    /** The unread notifications (chat requests) that the notifications tab's badge counts. */
    suspend fun getChatCount(): Int = notificationRepository.getNotificationCount()

    /** The rows of `messages` delivered to [userId] and not read yet; the chat keeps its messages in `msgs`, not there. */
    suspend fun getNotificationCount(userId: String): Int = withContext(Dispatchers.IO) {
        messageDao.countDeliveredByReceiver(userId) ?: 0
    }
}
