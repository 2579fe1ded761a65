package com.gartalix.features.completeprofile.activity

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import app.completeprofile.summary.DegreeFragment
import app.completeprofile.summary.ProfileSummaryFragment
import app.completeprofile.summary.TextInputFragment
import app.completeprofile.summary.WorkoutFragment
import app.prefs.PreferenceStore
import com.solodating.R

// The profile's twelve "about" attributes: the summary lists them and opens an attribute's editor, which
// hands its value back here to be stored in the settings' about slots (1..12, in the summary's order).
class CompleteProfileActivity : BaseActivity() {

    private lateinit var pref: PreferenceStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_container)
        pref = PreferenceStore(this)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, ProfileSummaryFragment()).commit()
        }
    }

    // "-1" marks an attribute that has not been filled in yet
    private fun about(slot: Int): String = pref.getAbout(slot) ?: "-1"

    fun getDescriptor(): String = about(1)
    fun getLiveWith(): String = about(2)
    fun getHeight(): String = about(3)
    fun getAbout(): String = about(4)
    fun getWorkProfile(): String = about(5)
    fun getDegree(): String = about(6)
    fun getReligion(): String = about(7)
    fun getCommunity(): String = about(8)
    fun getSmoke(): String = about(9)
    fun getDrink(): String = about(10)
    fun getEatingHabit(): String = about(11)
    fun getWorkout(): String = about(12)

    fun openDegreeEditor() = openEditor(DegreeFragment())
    fun openAboutEditor() = openEditor(TextInputFragment())
    fun openWorkoutEditor() = openEditor(WorkoutFragment())

    // These attributes have no editor screen; their rows only show the stored value.
    fun openDescriptorEditor() {}
    fun openLiveWithEditor() {}
    fun openHeightEditor() {}
    fun openWorkProfileEditor() {}
    fun openReligionEditor() {}
    fun openCommunityEditor() {}
    fun openSmokeEditor() {}
    fun openDrinkEditor() {}
    fun openEatingHabitEditor() {}

    fun currentDegree(): String = getDegree()
    fun currentBio(): String = getAbout()
    fun currentWorkout(): String = getWorkout()

    fun onDegreeSubmitted(degree: Int) {
        pref.setAboutInt("6", degree)
        supportFragmentManager.popBackStack()
    }

    fun onBioSubmitted(bio: String) {
        pref.setAboutText("4", bio)
        supportFragmentManager.popBackStack()
    }

    fun onWorkoutSubmitted(workout: Int) {
        pref.setAboutInt("12", workout)
        supportFragmentManager.popBackStack()
    }

    private fun openEditor(editor: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, editor).addToBackStack(null).commit()
    }
}
