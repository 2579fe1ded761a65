/*
 * Shows a read-only summary of the profile answers held by the hosting CompleteProfileActivity and
 * lets the user tap any row to edit it. In onViewCreated, each value is read through the
 * activity's getters and written into its row. Most values are stored as strings holding an index
 * into a string-array resource, while height and about are shown as they are. Every click goes
 * back to the activity, which opens the matching editor. The fragment must be hosted by
 * CompleteProfileActivity, and onCreateView must set viewBinding before onViewCreated reads it.
 */
package app.completeprofile.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.ProfileSummaryBinding
import com.gartalix.features.completeprofile.activity.CompleteProfileActivity
import com.solodating.R

class ProfileSummaryFragment : Fragment() {

    /**
     * Set only in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: ProfileSummaryBinding

    /**
     * Each edit handler ignores its view argument and only asks the activity to open one editor;
     * the cast throws ClassCastException under any other host activity.
     */
    private fun editDescriptor(view: View) {
        (activity as CompleteProfileActivity).openDescriptorEditor()
    }

    private fun editLiveWith(view: View) {
        (activity as CompleteProfileActivity).openLiveWithEditor()
    }

    private fun editEatingHabit(view: View) {
        (activity as CompleteProfileActivity).openEatingHabitEditor()
    }

    private fun editWorkout(view: View) {
        (activity as CompleteProfileActivity).openWorkoutEditor()
    }

    private fun editHeight(view: View) {
        (activity as CompleteProfileActivity).openHeightEditor()
    }

    private fun editAbout(view: View) {
        (activity as CompleteProfileActivity).openAboutEditor()
    }

    private fun editWorkProfile(view: View) {
        (activity as CompleteProfileActivity).openWorkProfileEditor()
    }

    private fun editDegree(view: View) {
        (activity as CompleteProfileActivity).openDegreeEditor()
    }

    private fun editReligion(view: View) {
        (activity as CompleteProfileActivity).openReligionEditor()
    }

    private fun editCommunity(view: View) {
        (activity as CompleteProfileActivity).openCommunityEditor()
    }

    private fun editSmoking(view: View) {
        (activity as CompleteProfileActivity).openSmokeEditor()
    }

    private fun editDrinking(view: View) {
        (activity as CompleteProfileActivity).openDrinkEditor()
    }

    /**
     * The up arrow finishes the whole activity rather than returning to an earlier screen, so the
     * base-class result is returned for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val completeProfileActivity = activity as CompleteProfileActivity
        // The fragment's own toolbar becomes the activity's action bar, so the up-arrow setup
        // below acts on that toolbar.
        completeProfileActivity.setSupportActionBar(viewBinding.toolbar)
        completeProfileActivity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        completeProfileActivity.supportActionBar?.setHomeAsUpIndicator(R.drawable.back2)
        // Without this, onOptionsItemSelected would not receive the home item from the toolbar.
        setHasOptionsMenu(true)

        // "-1" marks a value that has not been filled in yet
        if (completeProfileActivity.getDescriptor() != "-1") {
            val descriptorList = resources.getStringArray(R.array.descriptor)
            viewBinding.descriptorText.text = "I am " + descriptorList[completeProfileActivity.getDescriptor().toInt()]
        }
        // The click listener is attached whether or not a value is set, so rows that are not
        // filled in still open their editor; those rows keep the text from the layout.
        viewBinding.descriptorItem.setOnClickListener { editDescriptor(it) }

        if (completeProfileActivity.getLiveWith() != "-1") {
            val liveWithList = resources.getStringArray(R.array.livewith)
            viewBinding.liveWithText.text = "Live with: " + liveWithList[completeProfileActivity.getLiveWith().toInt()]
        }
        viewBinding.liveWithItem.setOnClickListener { editLiveWith(it) }

        // Height is shown as stored, without an array lookup, so "170" becomes "Height: 170 cm".
        if (completeProfileActivity.getHeight() != "-1") {
            viewBinding.heightText.text = "Height: " + completeProfileActivity.getHeight() + " cm"
        }
        viewBinding.heightItem.setOnClickListener { editHeight(it) }

        // About is free text shown as stored; its only guard is against the exact string "-1".
        if (completeProfileActivity.getAbout() != "-1") {
            viewBinding.aboutText.text = "About: " + completeProfileActivity.getAbout()
        }
        viewBinding.aboutItem.setOnClickListener { editAbout(it) }

        if (completeProfileActivity.getWorkProfile() != "-1") {
            val workProfileList = resources.getStringArray(R.array.work_profile)
            viewBinding.workProfileText.text = "Profile: " + workProfileList[completeProfileActivity.getWorkProfile().toInt()]
        }
        viewBinding.workProfileItem.setOnClickListener { editWorkProfile(it) }

        if (completeProfileActivity.getDegree() != "-1") {
            val degreeList = resources.getStringArray(R.array.degree)
            viewBinding.degreeText.text = "Degree: " + degreeList[completeProfileActivity.getDegree().toInt()]
        }
        viewBinding.degreeItem.setOnClickListener { editDegree(it) }

        // Religion, community, smoking, drinking, eating and workout follow the same
        // index-into-array rule as the descriptor, each with its own string array and label.
        if (completeProfileActivity.getReligion() != "-1") {
            val religionList = resources.getStringArray(R.array.religion)
            viewBinding.religionText.text = "Religion: " + religionList[completeProfileActivity.getReligion().toInt()]

        }
        viewBinding.religionItem.setOnClickListener { editReligion(it) }

        if (completeProfileActivity.getCommunity() != "-1") {
            val communityList = resources.getStringArray(R.array.community)
            viewBinding.communityText.text = "Community: " + communityList[completeProfileActivity.getCommunity().toInt()]
        }
        viewBinding.communityItem.setOnClickListener { editCommunity(it) }

        if (completeProfileActivity.getSmoke() != "-1") {
            val smokeList = resources.getStringArray(R.array.smoke)
            viewBinding.smokeText.text = "Smoking: " + smokeList[completeProfileActivity.getSmoke().toInt()]
        }
        viewBinding.smokeItem.setOnClickListener { editSmoking(it) }

        if (completeProfileActivity.getDrink() != "-1") {
            val drinkList = resources.getStringArray(R.array.drink)
            viewBinding.drinkText.text = "Drinking: " + drinkList[completeProfileActivity.getDrink().toInt()]
        }
        viewBinding.drinkItem.setOnClickListener { editDrinking(it) }

        if (completeProfileActivity.getEatingHabit() != "-1") {
            val eatingList = resources.getStringArray(R.array.eating)
            viewBinding.eatingText.text = "Eating: " + eatingList[completeProfileActivity.getEatingHabit().toInt()]
        }
        viewBinding.eatingItem.setOnClickListener { editEatingHabit(it) }

        if (completeProfileActivity.getWorkout() != "-1") {
            val workOutList = resources.getStringArray(R.array.workout)
            viewBinding.workoutText.text = "Workout: " + workOutList[completeProfileActivity.getWorkout().toInt()]
        }
        viewBinding.workoutItem.setOnClickListener { editWorkout(it) }


    }

    /**
     * The binding is inflated without attaching to the container, because the fragment manager
     * adds the returned root view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = ProfileSummaryBinding.inflate(inflater, container, false)
        return viewBinding.root
    }
}
