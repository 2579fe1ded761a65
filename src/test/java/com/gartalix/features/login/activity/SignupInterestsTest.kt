/*
 * Checks that an interest picked in UserSignup's interests step is still sent after the step's
 * view is destroyed and rebuilt. A user is signed up on a StubServer and its id stored, then the
 * step is shown and the third chip is clicked. Detaching and reattaching the fragment recreates
 * its view. Clicking done must then post the earlier pick.
 */
package com.gartalix.features.login.activity

import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import com.gartalix.R
import com.google.android.flexbox.FlexboxLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testutil.StubServer
import testutil.waitFor

@RunWith(RobolectricTestRunner::class)
class SignupInterestsTest {
    @Test
    fun interestsPickedBeforeTheViewIsRecreatedAreSent() = StubServer().use { server ->
        val reply = server.post("/signup", "deviceid" to "dev-a", "phone" to "login-a", "name" to "Ann", "email" to "ann@example.com")
        val userId = JSONObject(reply.substringAfter("|")).getString("userid")
        PreferenceStore(ApplicationProvider.getApplicationContext()).setUserId(userId)
        val activity = Robolectric.buildActivity(UserSignup::class.java).setup().get()
        activity.showSetInterestsFragment()
        shadowOf(Looper.getMainLooper()).idle()
        val step = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        // Clicks the title of the chip at index 2, which sets the third character of the interests
        // value.
        step.requireView().findViewById<FlexboxLayout>(R.id.flexbox).getChildAt(2).findViewById<TextView>(R.id.txt_title).performClick()
        // the same fragment gets a new view, as when it comes back from the back stack
        activity.supportFragmentManager.beginTransaction().detach(step).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(step).commitNow()
        step.requireView().findViewById<TextView>(R.id.done).performClick()
        waitFor("interests sent") { server.user(userId).has("interests") }
        // Expected value: "001" padded with zeros to 47 characters, so only index 2 is set.
        assertEquals("001".padEnd(47, '0'), server.user(userId).getString("interests"))
    }
}
