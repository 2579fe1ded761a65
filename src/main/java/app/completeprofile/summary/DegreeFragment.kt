/*
 * Shows a one-column picker filled from the degree string array and preselects the degree index
 * stored in the host activity. When next is tapped, it passes the picked index back to that
 * activity. The host must be CompleteProfileActivity, or the casts throw ClassCastException.
 * onCreateView must run before onViewCreated because viewBinding is lateinit.
 */
package app.completeprofile.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.jeesoft.widget.pickerview.CharacterPickerView
import com.gartalix.features.completeprofile.activity.CompleteProfileActivity
import com.solodating.R
import app.ui.binding.WorkProfileBinding
import java.util.Arrays

class DegreeFragment : Fragment() {

    private lateinit var viewBinding: WorkProfileBinding

    private fun onPickerConfirmed(picker: CharacterPickerView, view: View) {
        // Takes the first column's position, so an index is submitted rather than the degree text.
        val degree = picker.currentPositions[0]

        (activity as CompleteProfileActivity).onDegreeSubmitted(degree)

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val degrees = resources.getStringArray(R.array.degree)
        val degreeList = Arrays.asList(*degrees)

        val picker = view.findViewById<CharacterPickerView>(R.id.character_picker_view)
        picker.setPicker(degreeList)

        val currentPosition = (activity as CompleteProfileActivity).getDegree()
        // "-1" means no degree is stored yet; otherwise the string is parsed as a position, so "2"
        // selects the third entry. Non-numeric text throws NumberFormatException.
        if (currentPosition != "-1") {
            // Only the first argument carries the stored index.
            picker.setSelectOptions(currentPosition.toInt(), 0, 0)
        }

        viewBinding.next.setOnClickListener {
            onPickerConfirmed(picker, it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = WorkProfileBinding.inflate(inflater)
        return viewBinding.rootView
    }
}
