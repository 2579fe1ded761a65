/*
 * Room queries over two tables. The notification table holds app.chat.entity.Notification2 rows,
 * written through the inherited insert. The notifications table holds model.Notification2 rows,
 * aliased NotificationRow, written through insertNotification. Each table has its own delete, type
 * update, paging, unread count, mark-all-read and click queries, so a caller must use the set that
 * matches the table it wrote to.
 */
package app.message.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.chat.entity.Notification2
import model.Notification2 as NotificationRow

@Dao
interface NotificationDao : BaseDao<Notification2> {
    /**
     * Removes every notification tied to that request, not just one. NotificationDaoImpl answers it
     * on `notifications` (serrequestid).
     */
    @Query("DELETE FROM notification WHERE servdatereqid = :serverReqId")
    suspend fun deleteByRequestId(serverReqId: String)

    @Query("UPDATE notification SET notitype = :notType WHERE notiId = :notId")
    suspend fun updateNotificationType(notId: String, notType: String)

    @Query("SELECT COUNT(*) FROM notification WHERE readstatus = '0'")
    suspend fun getUnreadNotificationCount(): Int

    @Query("DELETE FROM notification WHERE notiId = :notId")
    suspend fun deleteNotification(notId: String)

    /**
     * There is no WHERE clause, so every row gets the given read status.
     */
    @Query("UPDATE notification SET readstatus = :isRead")
    suspend fun markAllRead(isRead: String)

    @Query("UPDATE notification SET isclicked = :isClicked WHERE notiId = :notId")
    suspend fun updateClicked(notId: String, isClicked: String)

    /**
     * Offset counts rows, with 20 per page, newest first.
     */
    @Query(
        "SELECT notiId, notitype, " +
            "servdatereqid, datetime, " +
            "readstatus, isclicked " +
            "FROM notification ORDER BY datetime DESC LIMIT :offset,20",
    )
    suspend fun getNotificationsPage(offset: Int): List<Notification2>

    @Query("SELECT * FROM notification")
    suspend fun getAllNotifications(): List<Notification2>

    // The `notifications` table, answered by NotificationDaoImpl alone.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNotification(notification: NotificationRow): Long

    /**
     * A null notId matches no row, because SQL equality with NULL is never true.
     */
    @Query("DELETE FROM notifications WHERE notid=:notId")
    suspend fun deleteById(notId: String?)

    @Query("UPDATE notifications SET nottype=:notType WHERE notid=:notId")
    suspend fun updateType(notId: String?, notType: String?)

    /**
     * Sorted by notid rather than datetime; offset counts skipped rows, and each page holds 20.
     */
    @Query("SELECT * FROM notifications ORDER BY notid DESC limit 20 OFFSET :offset")
    suspend fun getPage(offset: Int): List<NotificationRow>

    @Query("SELECT * FROM notifications WHERE nottype='-1' OR nottype='-2'")
    suspend fun getSystemNotifications(): List<NotificationRow>

    /**
     * Compares isread with the number 0, while the count on the other table compares readstatus
     * with the string '0'.
     */
    @Query("SELECT count(*) FROM notifications WHERE isread=0")
    suspend fun countUnread(): Int?

    @Query("UPDATE notifications SET isread=:isRead")
    suspend fun setAllRead(isRead: String?)

    @Query("UPDATE notifications SET isclicked=:isClicked WHERE notid=:notId")
    suspend fun markClicked(notId: String?, isClicked: String?)
}
