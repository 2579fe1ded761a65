/*
 * Walks UserSignup through its sign-in routes against a StubServer. The truecaller helper clicks
 * the button and answers the started activity with a phone number. The Google and Facebook routes
 * feed a prepared account or Graph reply into the signup code. The new-user test steps through the
 * username, gender, age and interests fragments, checking the current step and the server's stored
 * fields after each one, and ends on Home. Other tests cover a returning phone on a fresh install,
 * a blocked account, a refused step and activity recreation.
 */
package com.gartalix.features.login.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.test.core.app.ApplicationProvider
import app.completeprofile.summary.SetAgeFragment
import app.completeprofile.summary.SetGenderFragment
import app.completeprofile.summary.SetInterestsFragment
import app.completeprofile.summary.SetUsernameFragment
import app.prefs.PreferenceStore
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.gartalix.App
import com.gartalix.R
import com.gartalix.features.tutorial.activity.Tutorial
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signup.FacebookProfileCallback
import signup.SignupOptionsFragment
import testutil.StubServer
import testutil.StubServer.Companion.waitFor

@RunWith(RobolectricTestRunner::class)
class SignupTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * Compared against the class name of the next started activity.
     */
    private val home = "com.gartalix.features.home.activity.HomeActivity"

    private fun open() = Robolectric.buildActivity(UserSignup::class.java).setup().get()
    /**
     * The current step is whichever fragment sits in R.id.container; it is null until one is
     * added.
     */
    private fun UserSignup.step(): Fragment? = supportFragmentManager.findFragmentById(R.id.container)
    private fun UserSignup.shows(text: String) = findText(window.decorView, text)
    /**
     * Depth-first search of the view tree for a TextView with exactly this text, used to find a
     * message shown anywhere in the window.
     */
    private fun findText(v: View, text: String): Boolean =
        (v is TextView && v.text.toString() == text) || (v is ViewGroup && (0 until v.childCount).any { findText(v.getChildAt(it), text) })

    // the Truecaller stand-in answers with the profile its result gives
    private fun UserSignup.truecaller(phone: String) {
        findViewById<Button>(R.id.loginTrueCaller).performClick()
        val asked = shadowOf(this).nextStartedActivityForResult
        // The signup code reads the phone from the phoneNumber extra of the result.
        shadowOf(this).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("phoneNumber", phone))
    }

    @Test
    fun tutorialLeadsToSignupAndHomeAsksTheSignupFlag() {
        val tutorial = Robolectric.buildActivity(Tutorial::class.java).setup().get()
        tutorial.findViewById<Button>(R.id.get_started).performClick()
        assertEquals(UserSignup::class.java.name, shadowOf(tutorial).nextStartedActivity.component!!.className)
        // Opening signup leaves the tutorial incomplete. Only setSignUpSuccessful makes
        // isTutorialCompleted true.
        assertFalse(PreferenceStore(app).isTutorialCompleted())
        PreferenceStore(app).setSignUpSuccessful()
        assertTrue(PreferenceStore(app).isTutorialCompleted())
    }

    @Test
    fun truecallerNewUserSendsEachStepAndLandsOnHome() = StubServer().use { server ->
        val activity = open()
        activity.truecaller("+4915100000001")
        // This waitFor returns a Boolean instead of failing, so each use is wrapped in assertTrue.
        assertTrue(waitFor { activity.step() is SetUsernameFragment })
        var view = activity.step()!!.requireView()
        val name = view.findViewById<EditText>(R.id.displayname)
        // A whitespace-only name disables next; the padded name set next is posted trimmed.
        name.setText("  ")
        assertFalse(view.findViewById<Button>(R.id.next).isEnabled)
        name.setText(" Ann ")
        view.findViewById<Button>(R.id.next).performClick()
        assertTrue(waitFor { activity.step() is SetGenderFragment })
        // The first signup on an empty server gets userid "1".
        assertEquals("Ann", server.user("1").getString("username"))

        view = activity.step()!!.requireView()
        view.findViewById<Button>(R.id.girl).performClick()
        view.findViewById<Button>(R.id.next).performClick()
        assertTrue(waitFor { activity.step() is SetAgeFragment })
        // The girl button is posted as gender "1".
        assertEquals("1", server.user("1").getString("gender"))

        view = activity.step()!!.requireView()
        view.findViewById<AppCompatSpinner>(R.id.chooseage).setSelection(2)
        view.findViewById<Button>(R.id.next).performClick()
        assertTrue(waitFor { activity.step() is SetInterestsFragment })
        // Spinner position 2 is posted as age "2".
        assertEquals("2", server.user("1").getString("age"))

        view = activity.step()!!.requireView()
        val chips = view.findViewById<FlexboxLayout>(R.id.flexbox)
        for (i in listOf(0, 2)) chips.getChildAt(i).findViewById<TextView>(R.id.txt_title).performClick()
        view.findViewById<TextView>(R.id.done).performClick()
        assertTrue(waitFor { shadowOf(activity).nextStartedActivity?.component?.className == home })
        // Chips 0 and 2 were picked. The value has one character per chip: "101" padded with zeros
        // to the chip count.
        assertEquals("101".padEnd(chips.childCount, '0'), server.user("1").getString("interests"))
        assertTrue(PreferenceStore(app).isSignUpSuccessful())
        // The token reaches the server asynchronously after signup.
        assertTrue(waitFor { server.user("1").has("token") })

        // the same phone on a fresh install: the server's profile is stored and Home opens
        server.reinstall()
        val again = open()
        again.truecaller("+4915100000001")
        assertTrue(waitFor { shadowOf(again).nextStartedActivity?.component?.className == home })
        assertEquals(listOf("1", "Ann", "1", "2"), PreferenceStore(app).let { listOf(it.userId, it.username, it.gender, it.getAge()) })
    }

    @Test
    fun googleAccountSignsUpWithItsNameAndEmail() = StubServer().use { server ->
        val activity = open()
        (activity.findViewById<ViewGroup>(R.id.google).getChildAt(0)).performClick()
        val asked = shadowOf(activity).nextStartedActivityForResult
        val account = GoogleSignInAccount.zaa("g-1", null, "ann@example.com", "Ann", null, null, null, 0L, "g-1", emptySet<Scope>())
        // The account is returned in the googleSignInAccount extra of the result.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        // the People API can't be reached here: the fragment goes on with what it has
        assertTrue(waitFor { activity.step() is SetGenderFragment })
        val user = server.user("1")
        // The Google id is stored in the phone field, and the account's name and email are stored
        // with it.
        assertEquals(listOf("g-1", "Ann", "ann@example.com"), listOf(user["phone"], user["name"], user["email"]))
    }

    @Test
    fun facebookProfileSignsUpWithItsAgeRangeAndGender() = StubServer().use { server ->
        val activity = open()
        val me = JSONObject("""{"id":"fb-1","name":"Ann","email":"ann@example.com","age_range":{"min":23},"gender":"female"}""")
        // the Graph /me reply, as the Facebook SDK hands it on
        FacebookProfileCallback(activity.step() as SignupOptionsFragment)
            .onCompleted(me, GraphResponse(GraphRequest(null, "me"), null, me.toString(), me))
        // With age and gender in the reply, the flow goes straight to the interests step. Age
        // range minimum 23 is posted as age "1", and female as gender "1".
        assertTrue(waitFor { activity.step() is SetInterestsFragment && server.user("1").has("age") && server.user("1").has("gender") })
        assertEquals(listOf("fb-1", "1", "1"), listOf(server.user("1")["phone"], server.user("1")["age"], server.user("1")["gender"]))
    }

    @Test
    fun blockedUserAndRefusedStepStayOnTheirScreen() = StubServer("""{"next_id": 2, "users": {"1": {"userid": "1",
        "phone": "+4915100000009", "deviceid": "d", "coins": 10, "googleaccount": "none", "profilepicid": "none",
        "purchases": {}, "blocked": true}}}""").use { server ->
        val activity = open()
        activity.truecaller("+4915100000009")
        assertTrue(waitFor { activity.shows("User is blocked") })
        // A blocked sign-in shows the message and leaves the stored userId at "0".
        assertEquals("0", PreferenceStore(app).userId)

        // The server does not know id "99", so the gender post is refused. Next becomes visible
        // again and the step stays on SetGenderFragment.
        PreferenceStore(app).setUserId("99")
        activity.showSetGenderFragment()
        assertTrue(waitFor { activity.step() is SetGenderFragment })
        val view = activity.step()!!.requireView()
        view.findViewById<Button>(R.id.boy).performClick()
        view.findViewById<Button>(R.id.next).performClick()
        assertTrue(waitFor { view.findViewById<View>(R.id.next).visibility == View.VISIBLE })
        assertTrue(activity.step() is SetGenderFragment)
    }

    @Test
    fun aRecreatedSignupShowsOneOptionsScreen() {
        // recreate() rebuilds the activity; the count checks that the restored state holds exactly
        // one options fragment.
        val signup = Robolectric.buildActivity(UserSignup::class.java).setup().recreate()
        assertEquals(1, signup.get().supportFragmentManager.fragments.count { it is SignupOptionsFragment })
    }
}
