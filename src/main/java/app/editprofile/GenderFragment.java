/*
 * Profile-editing step with two mutually exclusive buttons that set a gender code of "0" or "1".
 * The next button posts that code with the stored user id. While the request is queued, a progress
 * bar replaces the button. On success the code is saved to preferences and the host activity's
 * back stack is cleared; on error the button is restored.
 */
package app.editprofile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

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

public class GenderFragment extends Fragment {

    private Button boyButton;
    private Button girlButton;
    private Button nextButton;
    private ProgressBar progressBar;

    /**
     * Null until one of the two buttons is pressed. selectBoy sets "0" and selectGirl sets "1".
     */
    private String gender;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.setgender, container, false);

        // Must run before the listeners below are attached, because they use the button fields.
        bindViews(root);

        SegmentedProgressBar segmentedProgressBar = root.findViewById(R.id.segmented_progressbar);
        // Marks two segments of the step indicator as completed.
        segmentedProgressBar.setCompletedSegments(2);

        boyButton.setOnClickListener(v -> selectBoy(v));

        girlButton.setOnClickListener(v -> selectGirl(v));

        nextButton.setOnClickListener(v -> submitGender(v));

        return root;
    }

    private void bindViews(View root) {

        boyButton = root.findViewById(R.id.boy);
        girlButton = root.findViewById(R.id.girl);
        nextButton = root.findViewById(R.id.next);
        progressBar = root.findViewById(R.id.progress_bar);
    }

    /**
     * Disables the chosen button so it can't be pressed again, re-enables the other one, and
     * enables next. White text marks the active choice, gray the inactive one.
     */
    private void selectBoy(View view) {

        gender = "0";

        boyButton.setEnabled(false);
        boyButton.setTextColor(getResources().getColor(android.R.color.white));

        girlButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

        girlButton.setEnabled(true);

        nextButton.setEnabled(true);
        nextButton.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Mirror of selectBoy: "1" is stored and the two buttons swap roles.
     */
    private void selectGirl(View view) {

        gender = "1";

        girlButton.setEnabled(false);
        girlButton.setTextColor(getResources().getColor(android.R.color.white));

        boyButton.setTextColor(getResources().getColor(android.R.color.darker_gray));

        boyButton.setEnabled(true);

        nextButton.setEnabled(true);
        nextButton.setTextColor(getResources().getColor(android.R.color.white));
    }

    private void submitGender(View view) {

        FormPostRequest stringRequest = new FormPostRequest(Request.Method.POST, AppConstants.BASE_URL + AppConstants.SET_GENDER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The code is saved locally only after the server has accepted it, so preferences
                // and server agree.
                new PreferenceStore(App.getSafeInstance()).setGender(gender);

                // The loading state is cleared before the attachment check, because these views
                // are held in fields.
                progressBar.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);

                // The cast assumes the host is EditProfileActivity. It is skipped when the
                // fragment is detached.
                if (getActivity() != null) {
                    ((EditProfileActivity) getActivity()).clearBackStack();
                }
            }
        }, error -> onError(error)) {
            // Reads the gender field when Volley calls it rather than a snapshot, so the posted
            // value is whatever the field holds at send time.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                PreferenceStore preferenceStore = new PreferenceStore(App.getSafeInstance());

                params.put("userid", preferenceStore.getUserId());

                params.put("gender", gender);

                return params;
            }
        };

        // Hides next only when the request was queued, which keeps a failed enqueue from leaving
        // the user with no button.
        boolean success = VolleyRequests.addStringRequest(stringRequest);
        if (success) {

            nextButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the next button for a retry and logs the error.
     */
    private void onError(VolleyError error) {

        nextButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        VolleyRequests.logVolleyError(error);
    }
}
