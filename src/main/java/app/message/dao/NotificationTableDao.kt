/*
 * Stores, updates, counts and pages notification rows for the NotificationDao interface and leaves
 * its remaining members to a subclass. Writes go through the adapter or shared statements with
 * executeInsert and executeUpdate. Reads go through executeQuery, with readNotification turning
 * each row into a Notification2.
 */
package app.message.dao

import android.database.Cursor
import androidx.room.RoomDatabase
import app.chat.entity.Notification2

/**
 * NotificationDao's own queries over `notification`, hand-written as room-compiler would write them;
 * NotificationDaoImpl extends it with the `notifications` queries.
 */
abstract class NotificationTableDao(private val __db: RoomDatabase) : NotificationDao {
    /**
     * Unlike the msgs insert, there is no nullif here, so notiId is bound exactly as given.
     */
    private val __insertionAdapterOfNotification2 = insertionAdapter<Notification2>(
        __db,
        "INSERT OR REPLACE INTO `notification` (`notiId`,`notitype`,`servdatereqid`,`datetime`,`readstatus`,`isclicked`) VALUES (?,?,?,?,?,?)",
    ) { arrayOf(it.notiId, it.notitype, it.servdatereqid, it.datetime, it.readstatus, it.isclicked) }
    private val __preparedStmtOfUpdateNotificationType = sharedStatement(__db, "UPDATE notification SET notitype = ? WHERE notiId = ?")
    private val __preparedStmtOfDeleteNotification = sharedStatement(__db, "DELETE FROM notification WHERE notiId = ?")
    /**
     * There is no WHERE clause, so every row gets the passed readstatus.
     */
    private val __preparedStmtOfMarkAllRead = sharedStatement(__db, "UPDATE notification SET readstatus = ?")
    private val __preparedStmtOfUpdateClicked = sharedStatement(__db, "UPDATE notification SET isclicked = ? WHERE notiId = ?")

    override suspend fun insert(obj: Notification2): Long = executeInsert(__db, __insertionAdapterOfNotification2, obj)

    override suspend fun updateNotificationType(notId: String, notType: String) =
        executeUpdate(__db, __preparedStmtOfUpdateNotificationType, notType, notId)

    /**
     * Counts rows whose readstatus is '0', so after markAllRead("0") every row counts as unread.
     */
    override suspend fun getUnreadNotificationCount(): Int =
        executeQuery(__db, "SELECT COUNT(*) FROM notification WHERE readstatus = '0'") { it.firstInt() ?: 0 }

    override suspend fun deleteNotification(notId: String) = executeUpdate(__db, __preparedStmtOfDeleteNotification, notId)

    override suspend fun markAllRead(isRead: String) = executeUpdate(__db, __preparedStmtOfMarkAllRead, isRead)

    override suspend fun updateClicked(notId: String, isClicked: String) =
        executeUpdate(__db, __preparedStmtOfUpdateClicked, isClicked, notId)

    /**
     * LIMIT ?,20 skips offset rows and then takes 20, latest datetime first, so offset 40 gives
     * the third page.
     */
    override suspend fun getNotificationsPage(offset: Int): List<Notification2> = executeQuery(
        __db,
        "SELECT notiId, notitype, " +
            "servdatereqid, datetime, " +
            "readstatus, isclicked " +
            "FROM notification ORDER BY datetime DESC LIMIT ?,20",
        offset,
    ) { it.rows(::readNotification) }

    override suspend fun getAllNotifications(): List<Notification2> =
        executeQuery(__db, "SELECT * FROM notification") { it.rows(::readNotification) }

    /**
     * Each column is non-null asserted, so a NULL in any of the six throws NullPointerException
     * while reading.
     */
    private fun readNotification(c: Cursor) = Notification2(
        c.text("notiId")!!, c.text("notitype")!!, c.text("servdatereqid")!!, c.text("datetime")!!, c.text("readstatus")!!, c.text("isclicked")!!,
    )
}
