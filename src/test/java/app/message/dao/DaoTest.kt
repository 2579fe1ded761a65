/*
 * Exercises the repositories over an in-memory Room database: chat paging, flags, archiving and
 * deletion; saving, paging and deleting messages with unread counts; a pending chat request that
 * later gets a server id; and the notification insert, count, update and delete calls. Each test
 * gets a fresh database, because JUnit builds a new instance for each test and the database is
 * closed after it.
 */
package app.message.dao

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.chat.entity.ChatEntity
import app.chat.entity.Message
import app.chat.entity.Notification2
import app.chat.mapper.toChatMessage
import app.chat.mapper.toChatSession
import app.chat2.ChatRepository
import app.di.factory.ChatMessageRepository
import app.di.factory.EndDateRepository
import app.di.factory.NotificationRepository
import com.gartalix.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import chat.message.ChatMessage as ChatRequest
import model.Notification2 as NotificationRow

@RunWith(RobolectricTestRunner::class)
class DaoTest {
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    /**
     * The two repositories share the same DAOs, so rows written through one are read through the
     * other.
     */
    private val chats = ChatRepository(db.mediaDao, db.chatDao, db.notificationDao)
    private val endDates = EndDateRepository(db.mediaDao, db.chatDao, db.notificationDao)

    @After
    fun close() = db.close()

    /**
     * The server id also fills the later id column; every message belongs to chat c1 and user u1,
     * with no media.
     */
    private fun message(servId: String, text: String) = Message(0, servId, "c1", text, "me", "u1", "0", "0", servId, null, null, null, null, null, 0)

    @Test
    fun chatsPageUpdateAndDelete() = runBlocking {
        endDates.insertChat(ChatEntity("c1", servchatid = "s1", receiverid = "u1", lastmesstime = "2"))
        endDates.insertChat(ChatEntity("c2", servchatid = "s2", receiverid = "u1", lastmesstime = "1"))
        // Chats come newest lastmesstime first, so c1 (2) is ahead of c2 (1).
        assertEquals(listOf("c1", "c2"), endDates.loadChats("u1", 0).map { it.chatId })
        // A second argument of 1 leaves only c2, the older chat.
        assertEquals(listOf("c2"), endDates.loadChats("u1", 1).map { it.chatId })
        chats.setRevealStatus("c1", "1")
        chats.updateMute("c1", "1")
        val session = chats.getChat("c1")!!.toChatSession()
        assertEquals("1" to "1", session.isrevealed to session.ismute)
        chats.archiveChat("c1")
        // The archived chat c1 no longer appears in loadChats.
        assertEquals(listOf("c2"), endDates.loadChats("u1", 0).map { it.chatId })
        // Chats are deleted by their server chat id.
        endDates.deleteChat("s2")
        assertNull(chats.getChat("c2"))
    }

    @Test
    fun messagesSavePageUpdateAndDelete() = runBlocking {
        // The server chat id equals c1, the chat id the messages carry.
        endDates.insertChat(ChatEntity("c1", servchatid = "c1", receiverid = "u1"))
        chats.saveMessage(message("m1", "hello"))
        chats.saveMessage(message("m2", "bye"))
        val page = chats.getChatMessages(0, "c1").map { it.toChatMessage() }
        // Messages page newest first, so bye comes ahead of hello.
        assertEquals(listOf("bye", "hello"), page.map { it.message })
        assertEquals("c1", page[0].chatId)
        assertEquals(2, endDates.countUnreadMessages("c1", "u1"))
        // Saving a message also updates the chat's last message text.
        assertEquals("bye", chats.getChat("c1")!!.lastmess)
        assertEquals(2, chats.getUnreadCount("u1"))
        chats.updateMessageStatus("m1", 2)
        assertEquals(2, chats.getMessageByServerId("m1")!!.downloadStatus)
        // Messages are deleted by their server id.
        chats.deleteMessage("m2")
        assertEquals(listOf("hello"), chats.getChatMessages(0, "c1").map { it.message?.mymessage })
        endDates.hideChat("c1")
        // Once the chat is hidden, its two unread messages no longer count.
        assertEquals(0, chats.getUnreadCount("u1"))
    }

    @Test
    fun chatRequestIsStoredPending() = runBlocking {
        val request = ChatRequest("me", "u2", "0", 5L, "0")
        // With no stub server started, the call returns an empty id and the request stays pending.
        assertEquals("", ChatMessageRepository(db.dateRequestDao).sendMessage(request))
        val pending = db.dateRequestDao.getPendingRequests().single()
        // The pending row is keyed by the request's processId and records the receiver u2 as
        // hostid.
        assertEquals(request.processId to "u2", pending.dateReqId to pending.hostid)
        db.dateRequestDao.updateRequestId(request.processId, "srv1", "1")
        // Setting the server id shows the request in the requests page.
        assertEquals("srv1", db.dateRequestDao.getRequestsPage(0).single().servdatereqid)
    }

    @Test
    fun notificationsInsertPageUpdateAndDelete() = runBlocking {
        val notifications = NotificationRepository(db.notificationDao)
        notifications.insertNotification(Notification2("n1", "0", "r1", "10"))
        val item = notifications.getNotificationsPage(0, true).single()
        // A new notification has read state 0.
        assertEquals(Triple("n1", "0", 0), Triple(item.id, item.type, item.readState))
        notifications.deleteNotification("n1")
        assertEquals(0, notifications.getAllNotifications().size)

        notifications.insertNotification(Notification2("n2", "0", "r2", "10"))
        notifications.insertNotification(Notification2("n3", "0", "r3", "11", readstatus = "1"))
        // Two rows are stored, but the count is 1; n3 was inserted with readstatus 1.
        assertEquals(1, notifications.getNotificationCount())
        notifications.updateNotification("n2", "1")
        notifications.dismissNotification("n3", "2")
        // The update sets n2's type to 1 and dismissal sets n3's type to 2.
        assertEquals(listOf("1", "2"), notifications.getAllNotifications().sortedBy { it.id }.map { it.type })
        notifications.removeNotification("n3")
        assertEquals(listOf("n2"), notifications.getAllNotifications().map { it.id })

        // A row inserted straight through the DAO, carrying request id r4.
        db.notificationDao.insertNotification(NotificationRow(0, "r4", "h", "0", "10", 0, 0, "ann", null))
        notifications.deleteNotificationsByRequestId("r4")
        assertEquals(0, db.notificationDao.getPage(0).size)
    }
}
