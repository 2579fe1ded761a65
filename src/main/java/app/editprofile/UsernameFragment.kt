/*
 * Shows the sign-up's set-username layout, with the progress bar at one completed segment, filled
 * with the stored name. Next posts the userid and the trimmed name as a form and swaps the button
 * for a spinner once the request is queued. On success the name is saved to PreferenceStore and
 * EditProfileActivity's back stack is cleared; on error the button comes back and the Volley error
 * is logged.
 */
package app.editprofile

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import app.prefs.PreferenceStore
import app.util2.AppConstants
import app.util2.VolleyRequests
import com.android.volley.Request
import com.android.volley.Response
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar
import com.gartalix.App
import com.gartalix.features.editprofile.activity.EditProfileActivity
import com.solodating.R
import network.FormPostRequest

// The name editor: the sign-up's name layout with the current name; the new name is posted to the server
// and stored, then the profile shows it.
class UsernameFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.setusername, container, false)
        root.findViewById<SegmentedProgressBar>(R.id.segmented_progressbar).setCompletedSegments(1)
        val nameInput = root.findViewById<EditText>(R.id.displayname)
        val nextButton = root.findViewById<Button>(R.id.next)
        val progressBar = root.findViewById<ProgressBar>(R.id.progress_bar)
        val pref = PreferenceStore(App.getSafeInstance())

        // a name of only whitespace keeps Next disabled
        nameInput.doAfterTextChanged {
            nextButton.isEnabled = it.toString().isNotBlank()
            nextButton.setTextColor(if (nextButton.isEnabled) Color.WHITE else ContextCompat.getColor(requireActivity(), R.color.gray))
        }
        // The text is set after the listener is attached, so the listener sees the stored name and
        // sets Next's enabled state and colour from it.
        nameInput.setText(pref.getUsername())

        nextButton.setOnClickListener {
            // Trimmed, so the name that is sent and stored has no outer whitespace; blank input
            // cannot reach this point because Next is then disabled.
            val name = nameInput.text.toString().trim()
            // An anonymous subclass, so the form fields can be supplied through getParams.
            val request = object : FormPostRequest(Request.Method.POST, AppConstants.BASE_URL + AppConstants.USERNAME_URL,
                Response.Listener {
                    // The name is stored only after the server has answered with success.
                    pref.setUsername(name)
                    nextButton.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    (activity as? EditProfileActivity)?.clearBackStack()
                },
                Response.ErrorListener { error ->
                    nextButton.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                    VolleyRequests.logVolleyError(error)
                }) {
                // Volley calls this when it builds the body; name is the value captured at the
                // click.
                override fun getParams(): Map<String, String> = mapOf("userid" to pref.userId, "username" to name)
            }
            // The spinner appears only when addStringRequest reports true; otherwise the button
            // stays visible and nothing else changes.
            if (VolleyRequests.addStringRequest(request)) {
                nextButton.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }
        }
        return root
    }
}
