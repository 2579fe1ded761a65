/*
 * Tests ChatActivity with user 1 signed in and a second user, "2", played by ChatPeer over
 * StubServer's socket. The tests cover typing, a date request, sending a message, delivery and
 * read receipts, an incoming quoted reply, sending a quote, paging, deleting a message and setting
 * a wallpaper. JUnit makes a new instance for each test, so each test gets its own StubServer.
 * Before each test, signIn points the stored settings at that server. After each test, close tears
 * down the activity, the database instance and the server. waitUntil and row advance the main
 * looper so the activity's posted work runs.
 */
package com.gartalix.features.chat.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.chat.adapter.ChatAdapter
import app.chat.entity.ChatEntity
import app.chat.entity.Message
import app.chat.mapper.toChatMessage
import app.chat2.openChatRepository
import app.di.factory.ChatMessageRepository
import app.prefs.PreferenceStore
import com.gartalix.App
import com.gartalix.R
import com.gartalix.room.AppDatabase
import com.gartalix.service.MessageReceive
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import testutil.ChatPeer
import testutil.StubServer
import java.io.File
import java.time.Duration
import chat.message.ChatMessage as ChatRequest

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val server = StubServer()
    private var chat: ActivityController<ChatActivity>? = null

    @Before
    fun signIn() {
        AppDatabase.clearInstance()
        // as PreferenceStore.setUserId stores it (that also tells Crashlytics, which tests don't start)
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("userid", "1").commit()
        server.pointSettingsAt(PreferenceStore(app))
    }

    @After
    fun close() {
        // chat is null when a test opened no activity, and then nothing is torn down.
        chat?.pause()?.stop()?.destroy()
        AppDatabase.clearInstance()
        server.close()
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls for up to 10 s of real time, advancing the main looper 50 ms and sleeping 10 ms on
        // each pass.
        val until = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun open(chatId: String): ChatActivity {
        val intent = Intent(app, ChatActivity::class.java).putExtra("receiverid", "2").putExtra("chatid", chatId)
        chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup()
        // Returns only once the message list has its adapter.
        return chat!!.get().also { activity -> waitUntil { activity.findViewById<RecyclerView>(R.id.recyclerview).adapter != null } }
    }

    private fun ChatActivity.row(position: Int): View {
        val list = findViewById<RecyclerView>(R.id.recyclerview)
        list.scrollToPosition(position)
        // Idling 100 ms lets the list lay out the scrolled-to row. Without it the view holder
        // lookup could return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun textsTypingQuotesAndRequestsTravelBetweenTwoUsers() {
        // User 1's chat connection lives in MessageReceive. The finally block destroys it even if
        // an assertion fails.
        val service = Robolectric.buildService(MessageReceive::class.java).create()
        try {
            ChatPeer(server.port, "2").use { peer ->
                val activity = open("c1")
                val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
                waitUntil {
                    // the server drops typing events for users not connected yet
                    peer.send("""{"type":"typing","typing":true,"servreqid":"c1","receiver":"1"}""")
                    toolbar.subtitle == app.getString(R.string.typing)
                }
                val request = ChatRequest("1", "2", "0", 5L, "0")
                // The request is sent straight through the repository. The server answers with id
                // "1", and the peer sees id "1" from sender "1".
                assertEquals("1", runBlocking { ChatMessageRepository(AppDatabase.getDatabase(app).dateRequestDao).sendMessage(request) })
                assertEquals("1" to "1", peer.next("request").let { it.getString("servid") to it.getString("sender") })
                assertEquals("1", runBlocking { AppDatabase.getDatabase(app).dateRequestDao.getRequestsPage(0) }.single().servdatereqid)
                activity.editText.setText("hello")
                // Typing into the edit box sends typing true to the peer.
                assertEquals(true, peer.next("typing").getBoolean("typing"))
                activity.sendButton!!.performClick()

                val sent = peer.next("message")
                assertEquals(listOf("hello", "c1", "1"), listOf(sent.getString("message"), sent.getString("chatid"), sent.getString("sender")))
                val id = sent.getString("msgid")
                // Status "1" follows the server's acceptance, and "2" follows the peer's delivered
                // receipt.
                waitUntil { activity.arrayList[0].deliveryStatus == "1" }
                peer.send("""{"type":"delivered","msgid":"$id","receiver":"1"}""")
                waitUntil { activity.arrayList[0].deliveryStatus == "2" }

                // A time 1 s in the future sorts the reply above "hello" at position 0. parent
                // makes it a reply to the sent message.
                peer.send("""{"type":"message","msgid":"777","receiver":"1","chatid":"c1","message":"hi back","msgtype":"0","time":"${System.currentTimeMillis() + 1000}","parent":"$id"}""")
                waitUntil { activity.arrayList.size == 2 }
                assertEquals("777" to id, activity.arrayList[0].serverMsgId to activity.arrayList[0].replyTo?.serverMsgId)
                val row = activity.row(0)
                assertEquals("hi back", row.findViewById<TextView>(R.id.adapter_chat_text_view).text.toString())
                assertEquals("hello", row.findViewById<TextView>(R.id.textQuotedMessage).text.toString())
                // The activity answers the incoming message with both a delivered and a read
                // receipt.
                assertEquals("777", peer.next("delivered").getString("msgid"))
                assertEquals("777", peer.next("read").getString("msgid"))
                val stored = runBlocking { openChatRepository(app).getChatMessages(0, "c1") }.map { it.toChatMessage() }
                // Both messages are stored newest first with status "2".
                assertEquals(listOf("hi back" to "2", "hello" to "2"), stored.map { it.message to it.deliveryStatus })

                activity.setQuotedMessage(activity.arrayList[0])
                activity.editText.setText("ok")
                activity.sendButton!!.performClick()
                // A quoted send carries the quoted message's server id as its parent and then
                // clears the quote.
                assertEquals("777", peer.next("message").getString("parent"))
                assertEquals(null, activity.quotedMessage)
            }
        } finally {
            service.destroy()
        }
    }

    @Test
    fun pagesDeletesAndSetsTheWallpaper() {
        runBlocking {
            AppDatabase.getDatabase(app).chatDao.insertChat(ChatEntity("c2", servchatid = "c2", receiverid = "2"))
            val repository = openChatRepository(app)
            // 35 messages with times 1001 to 1035, so message 35 is the newest.
            for (i in 1..35) repository.saveMessage(Message(i, "$i", "c2", "text $i", "2", "1", "2", "0", "${1000 + i}", null, null, null, null, null, 2))
        }
        val activity = open("c2")
        // The first page holds 30 messages.
        waitUntil { activity.arrayList.size == 30 }
        activity.findViewById<RecyclerView>(R.id.recyclerview).scrollToPosition(29)
        // Scrolling to the last loaded row, position 29, loads the remaining 5.
        waitUntil { activity.arrayList.size == 35 }
        // The oldest message is last, at index 34.
        assertEquals("text 1", activity.arrayList[34].message)

        // Long-clicking row 0, "text 35", starts the adapter's private action mode, which is read
        // by reflection.
        assertTrue(activity.row(0).performLongClick())
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerview).adapter as ChatAdapter
        val mode = ChatAdapter::class.java.getDeclaredField("actionMode").apply { isAccessible = true }.get(adapter) as ActionMode
        assertTrue(mode.menu.performIdentifierAction(R.id.menu_item_delete, 0))
        assertEquals(34, activity.arrayList.size)
        // After the newest message is deleted, 34 remain and "text 34" is at the top.
        assertEquals("text 34", activity.arrayList[0].message)
        waitUntil {
            // Reads offsets 0 and 30, so a database holding 34 messages gives 30 + 4 = 34 once
            // "text 35" is gone.
            val pages = runBlocking { openChatRepository(app).run { getChatMessages(0, "c2") + getChatMessages(30, "c2") } }
            pages.size == 34 && pages.none { it.message?.mymessage == "text 35" }
        }

        val picture = File(app.cacheDir, "wall.png")
        picture.outputStream().use { Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).clickMenuItem(R.id.menu_item_wallpaper)
        // The picker started by the wallpaper menu is answered with a 4 by 2 PNG as a file uri.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        waitUntil { runBlocking { openChatRepository(app).getChat("c2") }!!.background.isNotEmpty() }
        // The chat's stored background must be set and the container must show a bitmap.
        assertTrue(activity.container!!.background is BitmapDrawable)
    }
}
