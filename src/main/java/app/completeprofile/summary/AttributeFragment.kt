package app.completeprofile.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.ui.binding.WorkProfileBinding
import com.gartalix.features.completeprofile.activity.CompleteProfileActivity

// The editor of an attribute picked from a list, in DegreeFragment's form: CompleteProfileActivity hands it
// the attribute's about slot, title, choices and the stored choice's index (-1: none), and Next hands the
// picked index back.
class AttributeFragment : Fragment() {

    private lateinit var viewBinding: WorkProfileBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = requireArguments()
        viewBinding.title.text = args.getString("title")
        val picker = viewBinding.characterPickerView
        picker.setPicker(args.getStringArray("choices")!!.asList())
        val current = args.getInt("current")
        if (current != -1) {
            picker.setSelectOptions(current, 0, 0)
        }
        viewBinding.next.setOnClickListener {
            (activity as CompleteProfileActivity).onAttributeSubmitted(args.getInt("slot"), picker.currentPositions[0])
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = WorkProfileBinding.inflate(inflater)
        return viewBinding.rootView
    }
}
