/*
 * Runs the search screen against a stub server with four signed-up users placed around the app's
 * user. Each test starts with one search already made under the smallest distance filter. The
 * tests check which cards appear when the filter changes or the user's interests are short, and
 * what a right swipe does with and without coins.
 */
package app.search

import android.content.Context
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.gartalix.App
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.filter.ui.LimitSelectionFragment
import app.prefs.PreferenceStore
import com.gartalix.features.account.activities.BuySoloCoins
import com.gartalix.room.AppDatabase
import com.solodating.R
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import testutil.ChatPeer
import testutil.StubServer
import testutil.awaitMain
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SearchCardsFragmentTest {
    private lateinit var server: StubServer
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var fragment: SearchCardsFragment
    private lateinit var near: String
    /**
     * Lazy, so the store is created only on first use, inside a test.
     */
    private val prefs by lazy { PreferenceStore(null) }

    /**
     * Signs a user up, then sets age, 46 interests and location, and returns the user id parsed
     * from the JSON after the first '|' of the signup reply.
     */
    private fun user(login: String, age: String, latitude: String, longitude: String): String {
        val id = JSONObject(server.post("/signup", "deviceid" to login, "phone" to login).substringAfter('|'))
            .getString("userid")
        server.post("/age", "userid" to id, "age" to age)
        server.post("/interests", "userid" to id, "interests" to "1".repeat(46))
        server.post("/location", "userid" to id, "latitude" to latitude, "longitude" to longitude)
        return id
    }

    /**
     * The deck of cards found in the fragment's view.
     */
    private fun cards() = fragment.requireView().findViewById<RecyclerView>(R.id.swipe_deck)

    // Paris; Versailles is 18 km away, Lyon 390 km; the filter is under 100 km
    @Before
    fun search() {
        server = StubServer()
        // as PreferenceStore.setUserId stores it (that also tells Crashlytics, which tests don't start)
        val app = ApplicationProvider.getApplicationContext<App>()
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
            .putString("userid", user("me", "2", "48.8566", "2.3522")).commit()
        near = user("near", "3", "48.8049", "2.1204")
        // Lyon is outside every filter but the wider one.
        user("far", "4", "45.7640", "4.8357")
        // as near, but with "appear in search" turned off in the settings: never among the cards
        val hidden = user("hidden", "3", "48.8049", "2.1204")
        // The status message turns off isappear for the hidden user; the wait below holds until
        // the server has stored it.
        ChatPeer(server.port, hidden).use { it.send("""{"type": "status", "status": "0"}""") }
        awaitMain { server.user(hidden).optString("isappear") == "0" }
        // Filter 0 is the under-100-km limit, so only the near user can match.
        prefs.searchFilter = 0
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        fragment = SearchCardsFragment()
        fragment.show(controller.get().supportFragmentManager, "search")
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Pressing next runs the search; exactly one card, near, is expected.
        fragment.requireView().findViewById<Button>(R.id.next).performClick()
        awaitMain { cards().adapter?.itemCount == 1 }
    }

    @After
    fun stop() {
        // Tearing down the activity before closing the server keeps the fragment from calling a
        // closed server.
        controller.pause().stop().destroy()
        server.close()
        AppDatabase.clearDatabase()
    }

    private fun swipeRight(coins: String) {
        // The fragment reads the coin balance from preferences, so it is set before the swipe.
        prefs.setCoins(coins)
        fragment.swipeRight()
        // Runs main-looper work queued within the next 500 ms.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    }

    @Test
    fun showsTheUsersWithinTheFilterAndSearchesAgainWhenItChanges() {
        // Near's age code 3 is shown as the range 31-35.
        assertEquals("31-35", cards().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.card_age).text)
        fragment.requireView().findViewById<android.view.View>(R.id.search_filter).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The filter button opens the sheet under this tag.
        val sheet = controller.get().supportFragmentManager.findFragmentByTag("LimitSelectionFragment") as LimitSelectionFragment
        sheet.requireView().findViewById<RadioButton>(R.id.radio_btn_1000).performClick()
        assertEquals(2, prefs.searchFilter)
        // Filter 2 widens the radius to include Lyon, so a new search gives two cards; the hidden
        // user is still left out.
        awaitMain { cards().adapter?.itemCount == 2 }
    }

    @Test
    fun ownInterestsShorterThanTheOthersStillGiveTheCards() {
        // One interest digit against the others' 46 must still give the search its results.
        prefs.setInterests("1")
        fragment.requireView().findViewById<android.view.View>(R.id.search_filter).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val sheet = controller.get().supportFragmentManager.findFragmentByTag("LimitSelectionFragment") as LimitSelectionFragment
        sheet.requireView().findViewById<RadioButton>(R.id.radio_btn_1000).performClick()
        awaitMain { cards().adapter?.itemCount == 2 }
    }

    @Test
    fun aRightSwipeWithCoinsSendsAChatRequest() {
        swipeRight("1")
        val dao = AppDatabase.getDatabase(controller.get()).dateRequestDao
        // A swipe with one coin should store a request addressed to near.
        awaitMain { runBlocking { dao.getAllRequests() }.any { it.hostid == near } }
    }

    @Test
    fun aRightSwipeWithoutCoinsOpensBuySoloCoins() {
        swipeRight("0")
        // With no coins, the swipe opens BuySoloCoins and the balance stays 0.
        assertEquals(BuySoloCoins::class.java.name, shadowOf(controller.get()).nextStartedActivity.component!!.className)
        assertEquals(0, prefs.coins)
    }
}
