/*
 * Hosts the profile screen and its editors in one container. EditProfileFragment is added once,
 * and each editor replaces it on the back stack. clearBackStack returns to the profile screen.
 * While started, the activity listens on the EventBus for ProfileUpload and saves the new picture
 * id in PreferenceStore.
 */
package com.gartalix.features.editprofile.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.base.BaseActivity
import app.editprofile.AgeFragment
import app.editprofile.EditProfileFragment
import app.editprofile.GenderFragment
import app.editprofile.InterestsFragment
import app.editprofile.UsernameFragment
import app.prefs.PreferenceStore
import com.gartalix.features.backuprestore.activity.ChatBackUpActivity
import com.solodating.R
import events.ProfileUpload
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// The user's profile: EditProfileFragment shows it and opens the editors of age, gender, interests and name,
// which return here once the server has their new value.
class EditProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_container)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, EditProfileFragment()).commit()
        }
    }

    /**
     * The subscription lasts only from onStart to onStop; a ProfileUpload posted while stopped is
     * not received by this subscriber.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    // the profile picture the profile now has: an uploaded one's id, or "none"
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileUpload(upload: ProfileUpload) {
        PreferenceStore(this).setProfilePicId(upload.profilePicId)
    }

    fun showAgeEditor() = showEditor(AgeFragment())
    fun showGenderEditor() = showEditor(GenderFragment())
    fun showInterestsEditor() = showEditor(InterestsFragment())
    fun showUsernameEditor() = showEditor(UsernameFragment())

    fun clearBackStack() {
        // Pops every entry, including the first one, back to the EditProfileFragment, which was
        // added without a back stack entry.
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    fun openChatBackUp() {
        startActivity(Intent(this, ChatBackUpActivity::class.java))
    }

    private fun showEditor(editor: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, editor).addToBackStack(null).commit()
    }
}
