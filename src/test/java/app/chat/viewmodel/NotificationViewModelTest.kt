package app.chat.viewmodel

import android.app.Application
import android.content.Context
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.chat.entity.Notification2
import app.chat.list.notificationItem
import app.di.factory.EndDateRepository
import app.di.factory.NotificationRepository
import app.prefs.PreferenceStore
import com.gartalix.R
import com.gartalix.room.AppDatabase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import testutil.click
import testutil.texts
import testutil.waitFor
import android.view.View
import android.view.ViewGroup

@RunWith(RobolectricTestRunner::class)
class NotificationViewModelTest {
    private fun View.textViews(): List<String> =
        if (this is TextView) listOf(text.toString()) else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).textViews() } }.orEmpty()

    @Test
    fun showsStoredNotificationsAndAcceptingADateRequestCreatesTheChat() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("userid", "7").commit()
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).build()
        val notifications = NotificationRepository(db.settingsDao)
        runBlocking {
            notifications.insertNotification(Notification2("n1", "0", "r1", "1000"))
            notifications.insertNotification(Notification2("n2", "2", "r2", "2000", readstatus = "1"))
        }
        val model = NotificationViewModel(notifications, EndDateRepository(db.mediaDao, db.messageDao, db.settingsDao), PreferenceStore(app))
        val items = runBlocking { model.loadNotifications(0, true) }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            Column { items.forEach { notificationItem(it, {}, { n -> model.sendChatRequest(model.cachedId, "3", n.requestId, n.id) }, {}) } }
        }
        ShadowLooper.idleMainLooper()
        val html = activity.window.decorView.textViews()
        assertTrue(html.toString(), html[0].contains("accepted your Date") && html[1].contains("asked you for a DATE?"))
        assertEquals(listOf("Reject", "Accept"), activity.texts().filter { it == "Reject" || it == "Accept" })

        activity.click("Accept")
        waitFor { runBlocking { db.messageDao.getChat("r1") } != null }
        val chat = runBlocking { db.messageDao.getChat("r1") }!!
        assertEquals(listOf("r1", "7", "3", "0"), listOf(chat.servchatid, chat.myuserid, chat.receiverid, chat.autodel))
        waitFor { runBlocking { db.settingsDao.getAllNotifications() }.first { it.notiId == "n1" }.notitype == "1" }
        db.close()
    }
}
