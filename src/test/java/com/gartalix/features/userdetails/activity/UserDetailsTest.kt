/*
 * Opens UserDetails for a Person2 passed in the intent. It checks the distance and match line, the
 * detail chips and the footer shown when the screen is opened from all chats. Pressing accept must
 * post a DismissEvent on the default EventBus and finish the activity. The test registers itself
 * as a subscriber around the click and counts deliveries in accepted.
 */
package com.gartalix.features.userdetails.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.chat.model.Person2
import chat.message.DismissEvent
import com.google.android.flexbox.FlexboxLayout
import com.solodating.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDetailsTest {
    /**
     * Counts DismissEvent deliveries. JUnit creates a new instance for each test, so the count
     * starts at 0 every time.
     */
    private var accepted = 0

    @Subscribe
    fun onAccept(event: DismissEvent) {
        accepted++
    }

    @Test
    fun showsThePersonAndItsAcceptSwipesTheCardRight() {
        val person = Person2().apply {
            age = "22-25"
            distance = 18
            compatibility = 80
            // Only the second and third values are set. The expected chips are "Family" and "170
            // cm", so the "-1" entries produce no chips.
            setProfileDetails("-1", "1", "170", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1", "-1")
        }
        val intent = Intent(ApplicationProvider.getApplicationContext(), UserDetails::class.java)
            .putExtra("fromAllChats", true).putExtra("person", person)
        val activity = Robolectric.buildActivity(UserDetails::class.java, intent).setup().get()

        // Distance 18 and compatibility 80 are expected as one line: "18 km away, 80% match".
        assertEquals("18 km away, 80% match", activity.findViewById<TextView>(R.id.sample_text).text.toString())
        val chips = activity.findViewById<FlexboxLayout>(R.id.flexbox)
        val texts = (0 until chips.childCount).map { chips.getChildAt(it).findViewById<TextView>(R.id.txt_title).text.toString() }
        assertEquals(listOf("Family", "170 cm"), texts)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.footer).visibility)

        EventBus.getDefault().register(this)
        // Unregistering in finally keeps this object off the default bus even if the click throws.
        try {
            activity.findViewById<View>(R.id.accept).performClick()
        } finally {
            EventBus.getDefault().unregister(this)
        }
        // A subscriber with the default POSTING thread mode is called on the posting thread during
        // post(), so the count is already 1 when the click returns.
        assertEquals(1, accepted)
        assertTrue(activity.isFinishing)
    }
}
