/*
 * Collects the user's bio and passes it to CompleteProfileActivity. "-1" serves as the empty
 * marker both ways. getAbout returning "-1" means nothing is prefilled, and an empty submission is
 * sent as "-1". onCreateView sets the window to keep the keyboard shown and resize for it before
 * inflating. onViewCreated then prefills the field and wires next.
 */
package app.completeprofile.summary

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.gartalix.features.completeprofile.activity.CompleteProfileActivity
import app.ui.binding.SetbioBinding

class TextInputFragment : Fragment() {

    private lateinit var viewBinding: SetbioBinding

    private fun hideKeyboard(view: View) {
        val imm: InputMethodManager =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The flags argument 0 requests no special hide behaviour.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Submit the user's bio information
     */
    private fun onSubmitClicked(rootView: View, view: View) {
        // The keyboard is closed using the fragment root's window token before control passes to
        // the activity.
        hideKeyboard(rootView)

        var bio = viewBinding.bio.text.toString()
        // An empty field becomes "-1", so the activity always receives a non-empty string.
        if (bio.isEmpty()) bio = "-1"
        (activity as CompleteProfileActivity).onBioSubmitted(bio)
    }

    /**
     * Shows the previously entered bio, if there is one
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bioStr = (activity as CompleteProfileActivity).getAbout()

        if (bioStr != "-1") {
            // Clearing first and then appending leaves the field holding exactly the stored bio.
            viewBinding.bio.setText("")
            viewBinding.bio.append(bioStr)
            // Focus goes to the field so the always-visible keyboard types into it.
            viewBinding.bio.requestFocus()
        }

        viewBinding.next.setOnClickListener {
            onSubmitClicked(view, it)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // This call replaces the mode set on the line above, so the final mode combines
        // always-visible input with resize.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        viewBinding = SetbioBinding.inflate(inflater)
        return viewBinding.rootView
    }

}
