/*
 * Profile-editing step that lets the user choose an age from a spinner and posts it to the server
 * with the stored user id. While the request is queued, the next button is hidden and a progress
 * bar is shown. On success the age is saved to preferences and the host activity's back stack is
 * cleared; on error the button comes back.
 */
package app.editprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gartalix.App;
import com.gartalix.features.editprofile.activity.EditProfileActivity;
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar;
import com.solodating.R;

import java.util.HashMap;
import java.util.Map;

import app.prefs.PreferenceStore;

import network.FormPostRequest;

import app.util2.VolleyRequests;
import app.util2.AppConstants;

public class AgeFragment extends Fragment {

    private AppCompatSpinner ageSpinner;
    private Button nextButton;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.setage, container, false);

        SegmentedProgressBar segmentedProgressBar = root.findViewById(R.id.segmented_progressbar);

        progressBar = root.findViewById(R.id.progress_bar);

        // Marks three segments of the step indicator as completed.
        segmentedProgressBar.setCompletedSegments(3);

        ageSpinner = root.findViewById(R.id.chooseage);

        nextButton = root.findViewById(R.id.next);

        nextButton.setOnClickListener(v -> submitAge(v));

        return root;
    }

    private void submitAge(View view) {

        // Sends the spinner's selected position, not the item text: the first item becomes "0". It
        // is captured once, so getParams and onResponse use the same value.
        String age = String.valueOf(ageSpinner.getSelectedItemPosition());

        FormPostRequest stringRequest = new FormPostRequest(Request.Method.POST, AppConstants.BASE_URL + AppConstants.SET_AGE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Preferences are updated before the attachment check, so the age is stored even
                // if the fragment has already been detached.
                new PreferenceStore(App.getSafeInstance()).setAge(age);

                // getActivity is null once the fragment is detached. The cast that follows assumes
                // the host is EditProfileActivity.
                if (getActivity() != null) {

                    nextButton.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    ((EditProfileActivity) getActivity()).clearBackStack();

                }
            }
        }, error -> onError(error)) {
            // Volley calls this when it builds the form body, so the user id is read from
            // preferences at send time.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                PreferenceStore preferenceStore = new PreferenceStore(App.getSafeInstance());

                params.put("userid", preferenceStore.getUserId());

                params.put("age", age);

                return params;
            }
        };

        // The UI switches to the loading state only if the queue accepted the request. If it
        // returns false, the button stays visible.
        boolean success = VolleyRequests.addStringRequest(stringRequest);
        if (success) {

            nextButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings the button back so the user can retry, then hands the error to the shared logger.
     */
    private void onError(VolleyError error) {
        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        VolleyRequests.logVolleyError(error);
    }
}
