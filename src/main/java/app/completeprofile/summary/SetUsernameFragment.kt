/*
 * Collects a display name during signup and posts it, together with the stored user id, to the
 * server. A text watcher turns the Next button on only while the trimmed input is non-empty. Next
 * saves the name locally, then sends the request. On success, stored gender and age flags choose
 * the next signup screen. On failure the user stays here.
 */
package app.completeprofile.summary

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import com.android.volley.Request
import com.android.volley.Response
import com.gartalix.App
import com.gartalix.features.login.activity.UserSignup
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar
import com.solodating.R
import app.analytics.ui.BaseFragment
import app.prefs.PreferenceStore
import app.signup.SignupStep
import app.util2.AppConstants
import app.util2.VolleyRequests
import app.util2.hideKeyboard
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import network.FormPostRequest
import java.util.HashMap

class SetUsernameFragment : BaseFragment() {

    private lateinit var nameInput: EditText
    private lateinit var nextButton: android.widget.Button
    private lateinit var loadingBar: ProgressBar
    private lateinit var prefs: PreferenceStore

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.setusername, container, false)
        // Lets the window resize when the soft keyboard opens instead of the keyboard covering the
        // layout.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        val segmentedProgressBar = view.findViewById<SegmentedProgressBar>(R.id.segmented_progressbar)
        segmentedProgressBar.setCompletedSegments(1)

        nameInput = view.findViewById(R.id.displayname)
        nextButton = view.findViewById(R.id.next)
        loadingBar = view.findViewById(R.id.progress_bar)
        prefs = PreferenceStore(App.getContext())

        nameInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int,
                                       before: Int, count: Int) {
                // Trimmed first, so input made only of spaces leaves Next disabled and gray.
                if (charSequence.toString().trim().isNotEmpty()) {
                    nextButton.isEnabled = true
                    nextButton.setTextColor(Color.WHITE)
                } else {
                    nextButton.setTextColor(ContextCompat.getColor(requireActivity(), R.color.gray))
                    nextButton.isEnabled = false
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })

        nextButton.setOnClickListener {
            view.hideKeyboard()
            // Saved before the request is sent, so the name stays stored even when the server call
            // fails.
            val displayName = nameInput.text.toString().trim()
            prefs.setUsername(displayName)
            val url = AppConstants.BASE_URL + AppConstants.USERNAME_URL
            val stringResponseListener = Response.Listener<String> { response ->
                logEvent(SignupStep.SET_USERNAME, bundleOf("state" to "success"))
                // Restores Next and hides the spinner before leaving the screen, so the view is
                // already reset if the user comes back.
                nextButton.visibility = View.VISIBLE
                loadingBar.visibility = View.GONE
                activity?.let {
                    // The host must be UserSignup, because each branch casts to it. A gender of
                    // "-1" goes to the gender step. Otherwise the next step depends on
                    // whether the age is already set.
                    if (prefs.gender == "-1") {
                        (it as UserSignup).showSetGenderFragment()
                    } else if (prefs.isAgeSet()) {
                        (it as UserSignup).showSetInterestsFragment()
                    } else {
                        (it as UserSignup).showSetAgeFragment()
                    }
                }
            }

            // The user stays on this screen with Next restored and can send again.
            val stringErrorListener = Response.ErrorListener { volleyError ->
                logEvent(SignupStep.SET_USERNAME, bundleOf("state" to "error"))
                nextButton.visibility = View.VISIBLE
                loadingBar.visibility = View.GONE
                VolleyRequests.logVolleyError(volleyError)
            }

            val stringPostRequest =
                object : FormPostRequest(Request.Method.POST, url, stringResponseListener, stringErrorListener) {
                    override fun getParams(): Map<String, String>? {
                        val params = HashMap<String, String>()
                        params["userid"] = prefs.userId
                        params["username"] = displayName
                        return params
                    }
                }
            if (VolleyRequests.addStringRequest(stringPostRequest)) {
                // INVISIBLE keeps Next's space in the layout while the spinner shows.
                nextButton.visibility = View.INVISIBLE
                loadingBar.visibility = View.VISIBLE
            }
        }
        // Runs on every view creation, not on tap, so coming back to this screen logs a new
        // started event.
        logEvent(SignupStep.SET_USERNAME, bundleOf("state" to "started"))
        return view
    }
}
