/*
 * Shows a grid of tappable interest chips as a late signup step, tracks which ones the user picks,
 * and on Done posts the picks as a string of 0/1 flags, one per interest in array order. Each
 * chip's click listener keeps two records in step: the name set, which outlives the view and
 * redraws the chips when the view is rebuilt, and the positional flags array that forms the
 * request. A successful submit saves the flags, marks signup complete, registers the push token
 * and replaces the host activity with the home screen. A failed submit only restores the Done
 * button.
 */
package app.completeprofile.summary

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.android.volley.Request
import com.android.volley.Response
import com.gartalix.App
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar
import com.google.android.flexbox.FlexboxLayout
import com.solodating.R
import app.analytics.ui.BaseFragment
import app.prefs.PreferenceStore
import app.signup.SignupStep
import app.util2.AppConstants
import app.util2.PushTokenRegistrar
import app.util2.VolleyRequests
import androidx.core.os.bundleOf
import com.gartalix.features.home.activity.HomeActivity
import network.FormPostRequest
import java.util.HashMap
import java.util.HashSet

class SetInterestsFragment : BaseFragment() {

    private var chipViews: MutableList<TextView> = mutableListOf()
    /**
     * Display labels; a label's index is its position in the submitted flag string, so reordering
     * or inserting entries changes what the server receives for the same choices.
     */
    private val interests = arrayOf(
        "Rafting", "Trekking", "Surfing", "Racing", "Gymnastics", "Gymming", "Hunting",
        "Fishing", "Boating", "Traveling", "Cooking", "Painting", "Creative writing",
        "Dancing", "Singing", "Model building", "Photography", "Cloud watching",
        "Reading", "Computer games", "Social networking", "Internet browsing", "Blogging",
        "Archery", "Golfing", "Swimming", "Skateboarding", "Playing cards",
        "Playing board games", "Bowling", "Billiards", "table tennis", "Yoga",
        "Meditation", "body building", "jumping rope", "swimming", "Martial arts",
        "Fitness counseling", "Wine tasting", "Shopping for latest trends", "Food critic",
        "grooming", "Collecting", "parties", "Traveling", "Sleeping"
    )

    /**
     * Names of chosen interests; as a fragment field it outlives the view, and onCreateView reads
     * it to redraw chips as selected.
     */
    private val selected = HashSet<String>()
    /**
     * One "0" or "1" per entry in interests at the same index; rebuilt each time the view is
     * created.
     */
    private lateinit var selections: Array<String>
    private lateinit var loadingBar: ProgressBar
    private lateinit var doneView: TextView
    private lateinit var prefs: PreferenceStore

    private fun addSelection(interest: String) {
        selected.add(interest)
    }

    private fun removeSelection(interest: String) {
        selected.remove(interest)
    }

    /**
     * Submit selected interests to server and handle signup completion.
     */
    private fun submitInterests(interests: String) {
        val url = AppConstants.BASE_URL + AppConstants.SET_INTERESTS_URL
        // The response body is ignored; the flag string is saved and the account is marked signed
        // up before any navigation.
        val stringResponseListener = Response.Listener<String> {
            logEvent(SignupStep.SET_INTERESTS, bundleOf("state" to "success"))
            doneView.visibility = View.VISIBLE
            loadingBar.visibility = View.GONE
            prefs.setInterests(interests)
            prefs.setSignUpSuccessful()

            // Skipped when the fragment is no longer attached, in which case preferences are
            // already written but the home screen does not open.
            activity?.let {
                PushTokenRegistrar.registerPushToken()

                Toast.makeText(App.getContext(), "Signup Successful", Toast.LENGTH_SHORT).show()
                val intent = Intent(it, HomeActivity::class.java)
                startActivity(intent)
                // Finishing the host means it is not left beneath the home screen.
                requireActivity().finish()
            }
        }

        // Chips keep their state, so the user can tap Done again to resend the same flags.
        val stringErrorListener = Response.ErrorListener { volleyError ->
            logEvent(SignupStep.SET_INTERESTS, bundleOf("state" to "error"))
            doneView.visibility = View.VISIBLE
            loadingBar.visibility = View.GONE
            VolleyRequests.logVolleyError(volleyError)
        }

        val stringPostRequest =
            object : FormPostRequest(Request.Method.POST, url, stringResponseListener, stringErrorListener) {
                // The interests string is the positional flag string built in the Done handler.
                override fun getParams(): Map<String, String>? {
                    val params = HashMap<String, String>()
                    params["userid"] = prefs.userId
                    params["interests"] = interests
                    return params
                }
            }
        // Logged before enqueueing, so a started event is recorded even if addStringRequest does
        // not accept the request.
        logEvent(SignupStep.SET_INTERESTS, bundleOf("state" to "started"))
        // The UI switches to loading only when the request was accepted; otherwise Done stays
        // visible.
        if (VolleyRequests.addStringRequest(stringPostRequest)) {
            doneView.visibility = View.GONE
            loadingBar.visibility = View.VISIBLE
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setinterests, container, false)

        val segmentedProgressBar = view.findViewById<SegmentedProgressBar>(R.id.segmented_progressbar)
        // Four segments are shown complete here; the username screen sets one.
        segmentedProgressBar.setCompletedSegments(4)

        val flexbox = view.findViewById<FlexboxLayout>(R.id.flexbox)
        doneView = view.findViewById(R.id.done)
        loadingBar = view.findViewById(R.id.progress_bar)

        // Every slot is set to "0" in the loop, then set to "1" for chips found in selected.
        selections = Array(interests.size) { "" }
        prefs = PreferenceStore(App.getContext())

        for (i in interests.indices) {
            selections[i] = "0"
            // Inflated without a parent, which the lint suppression above allows; the chip's root
            // layout params are therefore ignored.
            val chipView = layoutInflater.inflate(R.layout.single_chip, null)
            val txtTitle = chipView.findViewById<TextView>(R.id.txt_title)
            val interestLabel = String.format("#%s", interests[i])
            txtTitle.text = interestLabel
            txtTitle.setOnClickListener {
                // The tag holds the chip's state, and a null tag counts as unselected, so the
                // first tap on a new chip selects it.
                if (txtTitle.tag != null && txtTitle.tag == "selected") {
                    selections[i] = "0"
                    txtTitle.tag = "unselected"
                    txtTitle.setBackgroundResource(R.drawable.chip_unselected)
                    txtTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.filters_chips))
                    removeSelection(interests[i])
                } else {
                    selections[i] = "1"
                    txtTitle.tag = "selected"
                    txtTitle.setBackgroundResource(R.drawable.chip_selected)
                    txtTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.filters_header))
                    addSelection(interests[i])
                }
            }
            if (selected.contains(interests[i])) {
                // still selected from before the view was recreated
                selections[i] = "1"
                txtTitle.tag = "selected"
                txtTitle.setBackgroundResource(R.drawable.chip_selected)
                txtTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.filters_header))
            } else {
                // No tag is set here; the click handler treats the null tag as unselected.
                txtTitle.setBackgroundResource(R.drawable.chip_unselected)
                txtTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.filters_chips))
            }
            chipViews.add(txtTitle)
            flexbox.addView(chipView)
        }
        doneView.setOnClickListener {
            // Joins the flags in index order; picking only Rafting and Surfing gives "101"
            // followed by 44 zeros, 47 characters in all.
            val stBuilder = StringBuilder()
            for (flag in selections) {
                stBuilder.append(flag)
            }
            submitInterests(stBuilder.toString())
        }
        return view
    }
}
