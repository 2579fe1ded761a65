/*
 * Covers the two start-up branches of HomeActivity. With no signed-up user, it starts Tutorial and
 * finishes. With a user registered on a StubServer and marked signed up, it shows four tabs,
 * starts ServiceStarter and posts the simulated location. The test then pages through the
 * ViewPager2, checks each page's fragment class, and opens settings from the menu. The database is
 * cleared after each test.
 */
package com.gartalix.features.home.activity

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import app.chat.list.ChatListFragment
import app.chat.list.NotificationsFragment
import app.editprofile.EditProfileFragment
import app.prefs.PreferenceStore
import app.search.SearchCardsFragment
import com.gartalix.App
import com.gartalix.R
import com.gartalix.features.account.activities.SoloSettings
import com.gartalix.features.tutorial.activity.Tutorial
import com.gartalix.room.AppDatabase
import com.gartalix.service.ServiceStarter
import com.google.android.material.tabs.TabLayout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * A getter, so the application context is looked up each time it is used.
     */
    private val app get() = ApplicationProvider.getApplicationContext<App>()

    @After
    fun clear() = AppDatabase.clearDatabase()

    @Test
    fun aNewUserIsSentToTheTutorial() = StubServer().use {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(Tutorial::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
        assertTrue(home.isFinishing)
    }

    @Test
    fun aSignedUpUserGetsTheFourTabsTheMessageServiceAndTheirLocationPosted() = StubServer().use { server ->
        val id = JSONObject(server.post("/signup", "deviceid" to "dev-a", "phone" to "a").substringAfter('|')).getString("userid")
        // Marking signup successful is what separates this start from the tutorial case above.
        PreferenceStore(app).apply { setUserId(id); setGender("1"); setAge("2"); setInterests("1".repeat(46)); setSignUpSuccessful() }
        // Granting coarse location and enabling a provider lets the activity obtain the simulated
        // fix; its exact coordinates must reach the server.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 48.8566; longitude = 2.3522 })

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(4, home.findViewById<TabLayout>(R.id.tab_layout).tabCount)
        assertEquals(ServiceStarter::class.java.name, shadowOf(app).nextStartedService.component?.className)
        // Posting is asynchronous, so waitFor polls the server's user record until both
        // coordinates match.
        waitFor("location posted") { server.user(id).optDouble("latitude") == 48.8566 && server.user(id).optDouble("longitude") == 2.3522 }

        val pager = home.findViewById<ViewPager2>(R.id.viewpager)
        listOf(ChatListFragment::class, SearchCardsFragment::class, NotificationsFragment::class, EditProfileFragment::class)
            .forEachIndexed { tab, screen ->
                pager.currentItem = tab
                // Idling lets the pager create the page's fragment before it is looked up.
                shadowOf(Looper.getMainLooper()).idle()
                // FragmentStateAdapter tags each page "f" plus its item id, which here equals the
                // position, so the tags run f0 to f3.
                assertTrue(screen.isInstance(home.supportFragmentManager.findFragmentByTag("f$tab")))
            }
        // the profile tab's menu opens the settings
        shadowOf(home).clickMenuItem(R.id.settings)
        assertEquals(SoloSettings::class.java.name, shadowOf(home).nextStartedActivity.component?.className)
    }
}
