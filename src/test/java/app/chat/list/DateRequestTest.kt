/*
 * Runs the app against a stub server and a connected peer, with the receiving service running. The
 * peer's date request becomes a stored notification. Accepting it in the notifications screen
 * creates a chat and sends a response back to the peer. The app's own request, accepted by the
 * peer, creates a second chat. The chats tab then lists both, and a tap opens ChatActivity for the
 * chosen one.
 */
package app.chat.list

import android.content.Context
import android.widget.TextView
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.di.factory.ChatMessageRepository
import app.prefs.PreferenceStore
import com.gartalix.App
import com.gartalix.R
import com.gartalix.features.chat.activities.ChatActivity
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
import testutil.ChatPeer
import testutil.StubServer
import testutil.click
import testutil.texts
import testutil.waitFor
import chat.message.ChatMessage as ChatRequest

// user 1 (the app) and user 2 (a chat connection) through the stubs server: a date request, its answer, the chat
@RunWith(RobolectricTestRunner::class)
class DateRequestTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    private val server = StubServer()
    /**
     * A getter rather than a stored value, so each use asks AppDatabase.getDatabase again and
     * follows the instance cleared in signIn.
     */
    private val db get() = AppDatabase.getDatabase(app)

    @Before
    fun signIn() {
        // Drops the held database instance so each test works from a fresh one.
        AppDatabase.clearInstance()
        // commit writes synchronously, so user id 1 is stored before the service or any fragment
        // reads it.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("userid", "1").commit()
        server.pointSettingsAt(PreferenceStore(app))
    }

    @After
    fun close() {
        AppDatabase.clearDatabase()
        server.close()
    }

    /**
     * Collects the text of every TextView under this view, depth first; a view that is neither a
     * TextView nor a ViewGroup adds nothing.
     */
    private fun View.textViews(): List<String> =
        if (this is TextView) listOf(text.toString()) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).textViews() } }.orEmpty()

    /**
     * commitNow attaches the fragment before the method returns, so its views can be searched at
     * once.
     */
    private fun tab(fragment: Fragment): FragmentActivity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().apply {
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @Test
    fun anAcceptedDateRequestOpensAsAChatFromTheChatsTab() {
        // Messages from the peer reach the database only while this service runs; the finally
        // block destroys it even when an assertion fails.
        val service = Robolectric.buildService(MessageReceive::class.java).create()
        try {
            // The peer joins the stub server as user 2, and use closes its connection when the
            // block ends.
            ChatPeer(server.port, "2").use { peer ->
                peer.send("""{"type":"request","processid":"p1","receiver":"1","time":"1000"}""")
                // The peer's next requestid message carries the server's id for the request,
                // expected to be 1.
                assertEquals("1", peer.next("requestid").getString("servid"))
                waitFor { runBlocking { db.notificationDao.getAllNotifications() }.isNotEmpty() }
                val bell = tab(NotificationsFragment())
                waitFor { "Accept" in bell.texts() }
                // single() fails unless exactly one TextView is on screen, so the notification
                // must be the only text shown.
                assertTrue(bell.window.decorView.textViews().single().contains("asked you for a DATE?"))
                bell.click("Accept")
                // Accepting is expected to create chat 1 with the peer, user 2, stored as its
                // myuserid.
                waitFor { runBlocking { db.chatDao.getChat("1") }?.myuserid == "2" }
                val answer = peer.next("response")
                // The response names server request 1, answer 1 and sender 1, the app's user.
                assertEquals(listOf("1", "1", "1"), listOf(answer.getString("servreqid"), answer.getString("response"), answer.getString("sender")))
                waitFor { bell.window.decorView.textViews().single().contains("has started") }

                // user 1's own request, accepted by user 2
                assertEquals("2", runBlocking { ChatMessageRepository(db.dateRequestDao).sendMessage(ChatRequest("1", "2", "0", 5L, "0")) })
                // The peer accepts the app's request 2 with response 1.
                peer.send("""{"type":"response","receiver":"1","servreqid":"2","response":"1"}""")
                waitFor { runBlocking { db.chatDao.getChat("2") }?.myuserid == "2" }
                // The notification for request 2 is expected to carry notitype 2.
                assertEquals("2", runBlocking { db.notificationDao.getAllNotifications() }.single { it.notiId == "2" }.notitype)

                val chats = tab(ChatListFragment())
                // Each chat row is labelled Solo # followed by the chat's id, so both chats must
                // be listed.
                waitFor { chats.texts().containsAll(listOf("Solo #1", "Solo #2")) }
                chats.click("Solo #2")
                val started = shadowOf(chats).nextStartedActivity
                assertEquals(ChatActivity::class.java.name, started.component!!.className)
                // Tapping chat 2 starts ChatActivity with both the receiver id and the chat id set
                // to 2.
                assertEquals("2" to "2", started.getStringExtra("receiverid") to started.getStringExtra("chatid"))
            }
        } finally {
            service.destroy()
        }
    }
}
