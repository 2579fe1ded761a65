/*
 * Fills the database with 35 chats for user 7 and one for another user, opens MainActivity, and
 * checks that every chat of user 7 is listed across pages. Tapping a chat selects it and sets the
 * title to the selected count; tapping it again clears both.
 */
package app.ui

import android.app.Application
import android.content.Context
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import app.chat.entity.ChatEntity
import com.gartalix.R
import com.gartalix.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import testutil.click
import testutil.holds
import testutil.semanticsNodes
import testutil.texts
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class MainActivityTest {
    @After
    fun deleteDatabase() = AppDatabase.clearDatabase()

    // 35 chats: the first page holds 30, the last row shown asks for the rest
    @Test
    fun pagesTheUsersChatsAndSelectsThem() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Stored before the database is opened, so the activity loads user 7's chats.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("userid", "7").commit()
        AppDatabase.clearInstance()
        val chats = AppDatabase.getDatabase(app).chatDao
        runBlocking {
            for (i in 0 until 35) chats.insert(ChatEntity("c$i", servchatid = "s$i", receiverid = "7", lastmesstime = "${1000 + i}"))
            // Chat for receiver 8, which must not appear.
            chats.insert(ChatEntity("other", servchatid = "x", receiverid = "8"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // All 35 appear only after the second page has loaded.
        waitFor { activity.texts().count { it.startsWith("Solo #") } == 35 }
        // Each row is labelled Solo # followed by its server chat id.
        assertEquals((0 until 35).map { "Solo #s$it" }.toSet(), activity.texts().filter { it.startsWith("Solo #") }.toSet())

        activity.click("Solo #s3")
        // Exactly one node should be selected, and it must hold the tapped chat's label.
        val selected = activity.semanticsNodes().filter { it.config.getOrNull(SemanticsProperties.Selected) == true }
        assertEquals(listOf(true), selected.map { it.holds("Solo #s3") })
        // The title shows the number of selected chats.
        assertEquals("1", activity.title)
        activity.click("Solo #s3")
        // A second tap deselects the chat and restores the title.
        assertEquals("Solo", activity.title)
    }
}
