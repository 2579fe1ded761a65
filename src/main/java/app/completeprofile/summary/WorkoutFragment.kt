/*
 * Shows workout choices as radio buttons and preselects the index stored in
 * CompleteProfileActivity. When next is tapped, it reports the checked button's position among the
 * group's children. "-1" marks no choice, both when reading the stored value and, in effect, when
 * nothing is checked.
 */
package app.completeprofile.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import androidx.fragment.app.Fragment
import com.gartalix.features.completeprofile.activity.CompleteProfileActivity
import com.solodating.R

class WorkoutFragment : Fragment() {


    private fun onWorkoutSelected(radiogroup: RadioGroup, view: View, nextButton: View) {
        // With nothing checked this is -1. findViewById(-1) returns null, and indexOfChild(null)
        // returns -1, so -1 is submitted.
        val id = radiogroup.checkedRadioButtonId
        val radio: View? = view.findViewById(id)
        val index = radiogroup.indexOfChild(radio)
        (activity as CompleteProfileActivity).onWorkoutSubmitted(index)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.workout, container, false)
        val radiogroup: RadioGroup = v.findViewById(R.id.radiogroup)

        val workout = (activity as CompleteProfileActivity).getWorkout()

        if (workout != "-1") {
            // The stored string is a child position, so "1" checks the second radio button;
            // non-numeric text throws NumberFormatException.
            val child = radiogroup.getChildAt(workout.toInt())
            radiogroup.check(child.id)
        }

        val nextButton: Button = v.findViewById(R.id.next)
        nextButton.setOnClickListener {
            onWorkoutSelected(radiogroup, v, it)
        }

        return v
    }
}
