/*
 * Runs the gender step of signup: the user picks one of two buttons, then the choice is posted to
 * the server with the stored user id. bindViews sets up the views and the preference store, and
 * onCreateView wires the click handlers. Each choice button stores a code in genderchosen and
 * enables next. The next handler builds a form POST, swaps the button for a spinner and, on
 * success, saves the gender locally before moving to the age or interests step.
 */
package app.completeprofile.summary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import app.signup.SignupStep
import app.util2.AppConstants
import app.util2.VolleyRequests
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.gartalix.App
import com.gartalix.features.login.activity.UserSignup
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar
import com.solodating.R
import androidx.core.content.ContextCompat
import app.analytics.ui.BaseFragment
import androidx.core.os.bundleOf
import app.prefs.PreferenceStore
import network.FormPostRequest
import java.util.HashMap

class SetGenderFragment : BaseFragment() {
    private lateinit var boy: Button
    private lateinit var girl: Button
    private lateinit var next: Button
    private lateinit var loadingBar: ProgressBar
    private lateinit var pref: PreferenceStore
    /**
     * Set to "0" or "1" by the choice buttons and read later by the request, both in its params
     * and in its success handler.
     */
    private lateinit var genderchosen: String

    private fun bindViews(v: View) {
        boy = v.findViewById(R.id.boy)
        girl = v.findViewById(R.id.girl)
        next = v.findViewById(R.id.next)
        loadingBar = v.findViewById(R.id.progress_bar)
        v.findViewById<SegmentedProgressBar>(R.id.segmented_progressbar).apply {
            // Marks two segments of the signup progress bar as done.
            setCompletedSegments(2)
        }
        pref = PreferenceStore(App.context())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.setgender, container, false)
        bindViews(v)
        boy.setOnClickListener {
            // "0" marks the boy choice
            genderchosen = "0"
            with(boy) {
                // The chosen button is disabled so it cannot be chosen twice, while the other one
                // is re-enabled so the user can still switch.
                isEnabled = false
                setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            }
            girl.apply {
                setTextColor(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
                isEnabled = true
                next.isEnabled = true
                next.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            }
        }
        girl.setOnClickListener {
            // "1" marks the girl choice
            genderchosen = "1"
            with(girl) {
                isEnabled = false
                setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            }
            boy.apply {
                setTextColor(ContextCompat.getColor(requireContext(), android.R.color.darker_gray))
                isEnabled = true
                next.isEnabled = true
                next.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            }
        }
        next.setOnClickListener {
            // The request reads genderchosen only when it is sent, so the latest choice is used.
            val url = AppConstants.BASE_URL + AppConstants.SET_GENDER_URL
            val request = object :
                FormPostRequest(Request.Method.POST, url,
                    Response.Listener<String> { genderresponse ->
                        logEvent(SignupStep.SET_GENDER, bundleOf("state" to "success"))
                        next.visibility = View.VISIBLE
                        loadingBar.visibility = View.GONE
                        // The gender is saved locally only after the server accepts it.
                        pref.gender = genderchosen
                        // If an age is already stored, the age step is skipped. For example,
                        // isAgeSet() true leads to interests and false leads to age. When activity
                        // is null, the ?. call does nothing.
                        if(pref.isAgeSet())(activity as UserSignup?)?.showSetInterestsFragment() else (activity as UserSignup?)?.showSetAgeFragment()
                    },
                    Response.ErrorListener { error: VolleyError ->
                        logEvent(SignupStep.SET_GENDER, bundleOf("state" to "error"))
                        // On failure the next button returns so the user can retry. The stored
                        // gender stays unchanged.
                        next.visibility = View.VISIBLE
                        loadingBar.visibility = View.GONE
                        VolleyRequests.logVolleyError(error)
                    }) {
                override fun getParams(): Map<String, String> {
                    val params = HashMap<String, String>()
                    params["userid"] = pref.userId
                    params["gender"] = genderchosen
                    return params
                }
            }
            logEvent(SignupStep.SET_GENDER, bundleOf("state" to "started"))
            // The spinner replaces next only when the request was queued. If addStringRequest
            // returns false, next stays visible.
            if(VolleyRequests.addStringRequest(request)) {
                next.visibility = View.GONE
                loadingBar.visibility = View.VISIBLE
            }
        }
        return v
    }
}
