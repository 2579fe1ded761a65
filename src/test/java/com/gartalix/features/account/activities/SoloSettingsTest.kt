/*
 * Checks the settings screen against stored preferences and the account-deletion path. The test
 * seeds user id "7" straight into the app's shared preferences, creates the Room database file,
 * and registers a StatusLog on the default EventBus before opening SoloSettings. It then turns off
 * each of five switches, checking that each starts on and that PreferenceStore reports it off
 * afterwards. Deleting the account must reset the user id to "0", remove the database file, stop
 * MessageReceive, and finish the screen with RESULT_OK.
 */
package com.gartalix.features.account.activities

import android.app.Activity
import android.content.Context
import android.widget.Button
import android.widget.Switch
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import com.gartalix.App
import com.gartalix.R
import com.gartalix.room.AppDatabase
import com.gartalix.service.MessageReceive
import events.StatusEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SoloSettingsTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Records the status of every StatusEvent it receives, in order, once registered on EventBus.
     */
    class StatusLog {
        val statuses = mutableListOf<String>()
        @Subscribe fun onStatus(event: StatusEvent) { statuses += event.status }
    }

    @Test
    fun eachSwitchIsStoredAndDeleteAccountClearsTheUser() {
        // as PreferenceStore.setUserId stores it (that also tells Crashlytics, which this test doesn't start)
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("userid", "7").commit()
        // Opening the writable database creates its file, so the later exists() check proves that
        // deletion removed it.
        val database = File(AppDatabase.getDatabase(app).openHelper.writableDatabase.path!!)
        val prefs = PreferenceStore(app)
        val log = StatusLog().also { EventBus.getDefault().register(it) }
        val settings = Robolectric.buildActivity(SoloSettings::class.java).setup().get()
        // Each switch id is paired with a reference to the PreferenceStore getter that should
        // reflect it, so the loop reads the stored value fresh after each click.
        val switches = listOf(R.id.convtones to prefs::isConvToNonOn, R.id.nottones to prefs::isSoundOn,
            R.id.readreceipt to prefs::isReadOn, R.id.appearsearch to prefs::isSearchAppearOn,
            R.id.autoTranslate to prefs::isAutoTranslateOn)
        for ((id, stored) in switches) {
            val switch = settings.findViewById<Switch>(id)
            // Precondition: both the switch and its stored setting start on.
            assertTrue(switch.isChecked && stored())
            switch.performClick()
            assertFalse(stored())
        }
        // Across all five toggles, exactly one StatusEvent is posted, and its status is "0".
        assertEquals(listOf("0"), log.statuses)

        settings.findViewById<Button>(R.id.delete).performClick()
        // The default EventBus is process-wide, so the log is unregistered before the test ends.
        EventBus.getDefault().unregister(log)
        assertEquals("0", prefs.userId)
        assertFalse(database.exists())
        // The delete click must have stopped the MessageReceive service.
        assertEquals(MessageReceive::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertTrue(settings.isFinishing)
    }
}
