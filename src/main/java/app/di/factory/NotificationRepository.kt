/*
 * Wraps a notification DAO so that every read, insert, update and delete runs on the IO dispatcher
 * from a coroutine. Stored rows are turned into ChatItem values through RecordMapper. Callers
 * suspend until the DAO call finishes, and the repository holds no state beyond the DAO.
 */
package app.di.factory

import app.chat.mapper.RecordMapper
import app.chat.model.ChatItem
import app.message.dao.NotificationDao
import app.chat.entity.Notification2 as NotificationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotificationRepository(
    private val notificationsDao: NotificationDao
) {

    suspend fun insertNotification(notification: NotificationEntity) =
        withContext(Dispatchers.IO) {
            notificationsDao.insert(notification).toInt()
        }

    suspend fun getNotificationsPage(offset: Int, isMale: Boolean): List<ChatItem> =
        withContext(Dispatchers.IO) {
            // The offset is passed to the DAO unchanged, and isMale only affects how each row is
            // mapped.
            notificationsDao.getNotificationsPage(offset).map { RecordMapper.toChatItem(it, isMale) }
        }

    suspend fun removeNotification(notificationId: String): Unit = withContext(Dispatchers.IO) {
        notificationsDao.deleteNotification(notificationId)
    }

    /**
     * Makes the same DAO call as removeNotification.
     */
    suspend fun deleteNotification(notificationId: String): Unit = withContext(Dispatchers.IO) {
        notificationsDao.deleteNotification(notificationId)
    }

    suspend fun getAllNotifications(): List<ChatItem> = withContext(Dispatchers.IO) {
        // Every row is mapped with isMale fixed to true, unlike the paged read.
        notificationsDao.getAllNotifications().map { RecordMapper.toChatItem(it, true) }
    }

    suspend fun deleteNotificationsByRequestId(requestId: String): Unit = withContext(Dispatchers.IO) {
        notificationsDao.deleteByRequestId(requestId)
    }

    suspend fun getNotificationCount(): Int = withContext(Dispatchers.IO) {
        notificationsDao.getUnreadNotificationCount()
    }

    suspend fun updateNotification(notificationId: String, status: String): Unit =
        withContext(Dispatchers.IO) {
            notificationsDao.updateNotificationType(notificationId, status)
        }

    suspend fun dismissNotification(notId: String?, notType: String?): Unit =
        withContext(Dispatchers.IO) {
            // Nothing to dismiss without an id
            if (notId == null) return@withContext
            // A null type is stored as an empty string rather than skipped.
            notificationsDao.updateNotificationType(notId, notType.orEmpty())
        }
}
