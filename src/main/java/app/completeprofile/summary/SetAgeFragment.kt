/*
 * Handles the signup step that sends the chosen age to the server. onCreateView wires the views
 * and marks three progress segments done. Tapping next logs "started" and queues a form POST with
 * the user id and age. If the request is queued, the button is swapped for a loading bar. On
 * success the age is saved locally, "success" is logged and the host UserSignup moves on to
 * interests. On error "error" is logged and the Volley error recorded. Both outcomes restore the
 * button so the user can act again.
 */
package app.completeprofile.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.gartalix.features.login.activity.UserSignup
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar
import com.solodating.R
import app.analytics.ui.BaseFragment
import app.signup.SignupStep
import app.prefs.PreferenceStore
import app.util2.AppConstants
import app.util2.VolleyRequests
import androidx.core.os.bundleOf
import network.FormPostRequest

class SetAgeFragment : BaseFragment() {

    private lateinit var next: Button
    private lateinit var loadingBar: ProgressBar
    private lateinit var spinner: AppCompatSpinner

    private fun onNextClicked(view: View) {

        // Sends the spinner's position, not its label: the third item gives "2".
        val age = spinner.selectedItemPosition.toString()

        // An anonymous subclass, so the form fields can be supplied through getParams.
        val request = object : FormPostRequest(
            Request.Method.POST,
            AppConstants.BASE_URL + AppConstants.SET_AGE_URL,
            Response.Listener { response ->
                PreferenceStore(activity).setAge(age)
                // The age is stored locally only after the server has accepted it.
                onAgeSaved(response)
            },
            Response.ErrorListener { e ->
                onAgeError(e)
            }
        ) {
            // Volley calls this when it builds the request body, reading the user id from a new
            // PreferenceStore at that moment.
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val sharedPref = PreferenceStore(activity)
                params["userid"] = sharedPref.userId
                params["age"] = age
                return params
            }
        }

        // Logged before enqueueing, so "started" appears even when the request is not accepted.
        logEvent(SignupStep.SET_AGE, bundleOf("state" to "started"))
        // The UI switches to loading only when the request was queued; otherwise next stays
        // visible for another try.
        if (VolleyRequests.addStringRequest(request)) {
            next.visibility = View.GONE
            loadingBar.visibility = View.VISIBLE
        }
    }

    private fun onAgeSaved(s: String?) {
        logEvent(SignupStep.SET_AGE, bundleOf("state" to "success"))
        // Restoring the button first keeps the screen usable if the host is null and no navigation
        // happens.
        next.visibility = View.VISIBLE
        loadingBar.visibility = View.GONE

        (activity as UserSignup?)?.showSetInterestsFragment()
    }

    private fun onAgeError(e: VolleyError) {
        logEvent(SignupStep.SET_AGE, bundleOf("state" to "error"))
        next.visibility = View.VISIBLE
        loadingBar.visibility = View.GONE
        VolleyRequests.logVolleyError(e)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.setage, container, false)
        val progressbar = v.findViewById<SegmentedProgressBar>(R.id.segmented_progressbar)
        loadingBar = v.findViewById(R.id.progress_bar)
        spinner = v.findViewById(R.id.chooseage)
        next = v.findViewById(R.id.next)
        // Shows three of the signup segments as completed.
        progressbar.setCompletedSegments(3)
        next.setOnClickListener { onNextClicked(it) }

        return v
    }
}
