/*
 * Runs the profile-completion flow in one container. The summary fragment is added once, and each
 * editor replaces it on the back stack. An editor's submit callback writes the value to
 * PreferenceStore and pops back to the summary, which reads the values again through the getters.
 * Degree, about text and workout have their own editors and callbacks. All other attributes share
 * AttributeFragment, which is given a slot number, a title, choices and the current index.
 */
package com.gartalix.features.completeprofile.activity

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import app.completeprofile.summary.AttributeFragment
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
    // the height editor's choices, in centimetres
    private val heights = Array(101) { (120 + it).toString() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.profile_container)
        pref = PreferenceStore(this)
        // After a recreation the FragmentManager restores its fragments itself, so the summary is
        // added only on a fresh start.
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

    fun openDescriptorEditor() = openAttributeEditor(1, "Descriptor", resources.getStringArray(R.array.descriptor))
    fun openLiveWithEditor() = openAttributeEditor(2, "Live with", resources.getStringArray(R.array.livewith))
    fun openHeightEditor() = openAttributeEditor(3, "Height", heights)
    fun openWorkProfileEditor() = openAttributeEditor(5, "Work profile", resources.getStringArray(R.array.work_profile))
    fun openReligionEditor() = openAttributeEditor(7, "Religion", resources.getStringArray(R.array.religion))
    fun openCommunityEditor() = openAttributeEditor(8, "Community", resources.getStringArray(R.array.community))
    fun openSmokeEditor() = openAttributeEditor(9, "Smoking", resources.getStringArray(R.array.smoke))
    fun openDrinkEditor() = openAttributeEditor(10, "Drinking", resources.getStringArray(R.array.drink))
    fun openEatingHabitEditor() = openAttributeEditor(11, "Eating", resources.getStringArray(R.array.eating))

    fun onDegreeSubmitted(degree: Int) {
        // Degree and workout are saved as numbers under their slot keys ("6", "12"), and the bio
        // as text under "4".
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

    // the height is stored as its number of centimetres, the other attributes as an index into their array
    fun onAttributeSubmitted(slot: Int, index: Int) {
        // A height index is turned back into its text, e.g. index 50 stores "170". The other slots
        // store the index itself.
        if (slot == 3) pref.setAboutText("3", heights[index]) else pref.setAboutInt(slot.toString(), index)
        supportFragmentManager.popBackStack()
    }

    private fun openAttributeEditor(slot: Int, title: String, choices: Array<String>) {
        // The current choice is an index. For height, the stored text is looked up, so "170" gives
        // 50 and the unset "-1" gives -1. Other slots parse the stored number, so "-1" gives -1.
        val current = if (slot == 3) choices.indexOf(about(3)) else about(slot).toInt()
        openEditor(AttributeFragment().apply {
            arguments = bundleOf("slot" to slot, "title" to title, "choices" to choices, "current" to current)
        })
    }

    private fun openEditor(editor: Fragment) {
        // The editor is put on the back stack, so the popBackStack in each submit callback, or
        // Back, returns to the summary.
        supportFragmentManager.beginTransaction().replace(R.id.container, editor).addToBackStack(null).commit()
    }
}
