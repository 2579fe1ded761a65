/*
 * Exercises EditProfileActivity against a StubServer. Before each test a user is signed up on the
 * server, and the same id and profile are written to PreferenceStore, so the activity's requests
 * reach a known account. Each editor is opened from its row, given a new value and confirmed.
 * waitFor then polls until the row updates, and server.user shows what was posted. Other tests
 * cover a refused update, removing the picture, and the pick, crop and upload path for a new
 * photo. The helper extensions click and then idle the main looper, so a dialog or editor exists
 * before it is read.
 */
package com.gartalix.features.editprofile

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import com.canhub.cropper.CropImage
import com.canhub.cropper.CropImageActivity
import com.gartalix.features.editprofile.activity.EditProfileActivity
import com.google.android.flexbox.FlexboxLayout
import com.squareup.picasso.PicassoProvider
import com.solodating.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testutil.StubServer
import testutil.waitFor
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditProfileActivityTest {
    private lateinit var server: StubServer
    private lateinit var pref: PreferenceStore
    private lateinit var userId: String

    @Before
    fun signUp() {
        // Registers PicassoProvider before any activity is built, so Picasso is set up by the time
        // the activity loads images.
        Robolectric.setupContentProvider(PicassoProvider::class.java) // as the platform does at start
        server = StubServer()
        val reply = server.post("/signup", "deviceid" to "dev-a", "phone" to "login-a", "name" to "Ann", "email" to "ann@example.com")
        // The signup reply has a prefix before "|" and JSON after it; only the JSON part holds the
        // new userid.
        userId = JSONObject(reply.substringAfter("|")).getString("userid")
        pref = PreferenceStore(ApplicationProvider.getApplicationContext())
        // The interests value has 47 characters with only the first set to "1"; the first test
        // expects it to be shown as "Rafting".
        pref.setProfile(userId, "ann@example.com", "Ann", "0", "0", "none", "10", "1" + "0".repeat(46), "1",
            null, null, null, null, null, null, null, null, null, null, null, null)
    }

    @After
    fun stop() = server.close()

    /**
     * Returns null instead of throwing when the view is absent, so waitFor conditions can be
     * checked before the view appears.
     */
    private fun EditProfileActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    private fun EditProfileActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun eachEditorPostsItsValueAndTheProfileShowsIt() {
        pref.setProfilePicId("1700000000000")
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        assertEquals(listOf("Ann", "18-21", "Male", "ann@example.com", "Rafting"),
            listOf(R.id.name, R.id.userage, R.id.usergender, R.id.useremail, R.id.userinterests).map { activity.text(it) })

        activity.click(R.id.age)
        // Spinner position 2 is posted as age "2" and shown as "26-30"; the stored age "0" was
        // shown as "18-21".
        activity.findViewById<AppCompatSpinner>(R.id.chooseage).setSelection(2)
        activity.click(R.id.next)
        waitFor("age shown") { activity.text(R.id.userage) == "26-30" }
        assertEquals("2", server.user(userId).getString("age"))

        activity.click(R.id.gender)
        // The girl button is posted as gender "1" and shown as "Female".
        activity.click(R.id.girl)
        activity.click(R.id.next)
        waitFor("gender shown") { activity.text(R.id.usergender) == "Female" }
        assertEquals("1", server.user(userId).getString("gender"))

        activity.click(R.id.interests)
        (activity.findViewById<FlexboxLayout>(R.id.flexbox).getChildAt(1) as ViewGroup).getChildAt(0).performClick()
        activity.click(R.id.done)
        waitFor("interests shown") { activity.text(R.id.userinterests) == "Rafting,Trekking" }
        assertEquals("11" + "0".repeat(45), server.user(userId).getString("interests"))

        activity.click(R.id.username)
        val name = activity.findViewById<EditText>(R.id.displayname)
        assertEquals("Ann", name.text.toString())
        // A blank name disables next. The trailing space of "Anna " is trimmed before the name is
        // posted and shown.
        name.setText(" ")
        assertFalse(activity.findViewById<View>(R.id.next).isEnabled)
        name.setText("Anna ")
        activity.click(R.id.next)
        waitFor("name shown") { activity.text(R.id.name) == "Anna" }
        assertEquals("Anna", server.user(userId).getString("username"))

        activity.click(R.id.email)
        // The email row starts the backup screen, which is checked only by class name.
        assertEquals("com.gartalix.features.backuprestore.activity.ChatBackUpActivity",
            shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aGenderTheServerRefusesIsNotStored() {
        // The gender post for this unknown id is refused. The test waits for next to be visible,
        // then checks that the stored gender is still "0".
        pref.setUserId("99") // a user the server does not know
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        activity.click(R.id.gender)
        activity.click(R.id.girl)
        activity.click(R.id.next)
        waitFor("refused") { activity.findViewById<View>(R.id.next).visibility == View.VISIBLE }
        assertEquals("0", pref.getGender())
    }

    @Test
    fun aRemovedPictureIsNoLongerOffered() {
        pref.setProfilePicId("1700000000000")
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        activity.click(R.id.profilepic)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 2)
        activity.click(R.id.profilepic)
        assertEquals(1, (ShadowDialog.getLatestDialog() as AlertDialog).listView.count)
    }

    @Test
    fun aCroppedPhotoIsUploadedAsTheUsersPicture() {
        pref.setProfilePicId("none")
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        activity.click(R.id.profilepic)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        // the cropper hands back a content URI; without an extension the file is not typed as an image, so
        // ImageView reads it as a stream (Robolectric's legacy ImageDecoder can't decode a file descriptor on SDK 35)
        Robolectric.buildContentProvider(FileProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.gartalix.fileProvider"; grantUriPermissions = true })
        val picture = File(activity.filesDir, "cropped")
        // Looks for the drawable PNG relative to the parent directory first, then relative to the
        // working directory, and copies it into the files dir as "cropped".
        File("../src/main/res/drawable/accountprofilepic.png").let { if (it.exists()) it else File("src/main/res/drawable/accountprofilepic.png") }
            .copyTo(picture, overwrite = true)
        val pictureUri = FileProvider.getUriForFile(activity, "com.gartalix.fileProvider", picture)
        val pick = shadowOf(activity).nextStartedActivityForResult
        // Answering the pick with the content URI makes the activity start CropImageActivity next.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(pictureUri))

        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        // The same URI serves as both the original and the cropped image; the remaining arguments
        // are empty or zero values.
        val cropped = CropImage.ActivityResult(pictureUri, pictureUri, null, FloatArray(8), Rect(), 0, Rect(), 1)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, cropped))

        // The upload is asynchronous. The test waits until the stored id is no longer "none", then
        // expects the server to hold the same id and a non-empty profilepics/<id>.jpg.
        waitFor("picture id stored") { pref.getProfilePicId() != "none" }
        val picId = pref.getProfilePicId()
        assertEquals(picId, server.user(userId).getString("profilepicid"))
        assertTrue(File(server.dataDir, "profilepics/$picId.jpg").length() > 0)
    }
}
