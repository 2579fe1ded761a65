/*
 * Checks that sharing an image into SendFileActivity lists the user's chats and that tapping the
 * first row opens ChatActivity for that chat with the file attached. Two chats are seeded in the
 * Room database, the activity is built from an ACTION_SEND intent, and the main looper is advanced
 * until the adapter holds both rows. The list is then laid out by hand so that row 0 has a view
 * holder to click, and the started intent is read back.
 */
package com.gartalix.features.chat.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.chat.entity.ChatEntity
import com.gartalix.App
import com.gartalix.R
import com.gartalix.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SendFileTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    @After
    fun close() = AppDatabase.clearInstance()

    @Test
    fun sharedImageOpensThePickedChatWithTheFile() {
        // Also cleared before seeding, so rows from an earlier test in the same process cannot add
        // to the two chats counted below.
        AppDatabase.clearInstance()
        // The activity reads the signed-in user id from the preferences file named after the app.
        // commit() writes it synchronously, so it is stored before the activity starts.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("userid", "1").commit()
        runBlocking {
            val chats = AppDatabase.getDatabase(app).chatDao
            chats.insertChat(ChatEntity("c1", servchatid = "c1", receiverid = "1", lastmesstime = "1000"))
            // c2 has the later lastmesstime ("2000" against "1000"), and it is expected at
            // position 0.
            chats.insertChat(ChatEntity("c2", servchatid = "c2", myuserid = "2", receiverid = "1", lastmesstime = "2000"))
        }
        val uri = Uri.parse("content://media/external/images/media/5")
        val share = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
        val activity = Robolectric.buildActivity(SendFileActivity::class.java, share).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerview)
        val until = System.currentTimeMillis() + 10_000
        // Rows load asynchronously. Each pass advances the paused main looper by 50 ms and sleeps
        // briefly, and the test fails after 10 seconds.
        while (list.adapter!!.itemCount < 2) {
            assertTrue("timed out", System.currentTimeMillis() < until)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        // Measuring and laying out the list at 1080x1920 binds its view holders; without this,
        // findViewHolderForAdapterPosition(0) can return null and the !! throws.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, started.component!!.className)
        // The signed-in id "1" is c2's receiverid, so the receiverid extra carries the other side,
        // "2", which comes from c2's myuserid.
        assertEquals("c2" to "2", started.getStringExtra("chatid") to started.getStringExtra("receiverid"))
        // The shared MIME type image/png is expected as the file type "image".
        assertEquals("image", started.getStringExtra("fileType"))
        assertEquals(uri.toString(), started.getStringExtra("fileUri"))
        assertTrue(activity.isFinishing)
    }
}
