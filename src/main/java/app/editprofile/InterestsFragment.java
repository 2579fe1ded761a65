/*
 * Profile-editing step that shows a fixed list of interests as tappable chips in a flexbox.
 * Selection state is held as one "0"/"1" string per interest, matched by index. Initial state is
 * read from a stored string of those characters. Tapping a chip flips its entry, style and tag.
 * Done joins the entries into a single string and posts it with the user id, and on success saves
 * it to preferences and clears the back stack.
 */
package app.editprofile;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.gartalix.App;
import com.gartalix.features.editprofile.activity.EditProfileActivity;
import com.carlosmuvi.segmentedprogressbar.SegmentedProgressBar;
import com.google.android.flexbox.FlexboxLayout;
import com.solodating.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import app.prefs.PreferenceStore;

import network.FormPostRequest;

import app.util2.VolleyRequests;
import app.util2.AppConstants;

public class InterestsFragment extends Fragment {

    private ProgressBar progressBar;
    private TextView doneView;

    /**
     * Parallel to interests: entry i is "1" when interest i is selected, otherwise "0".
     */
    private String[] selections;

    /**
     * The position in this array is the position of the character in the stored and submitted
     * strings. Reordering or inserting entries changes what existing strings mean.
     */
    private String[] interests = {
            "Rafting", "Trekking", "Surfing", "Racing", "Gymnastics", "Gymming",
            "Hunting", "Fishing", "Boating", "Traveling", "Cooking", "Painting", "Creative writing",
            "Dancing", "Singing", "Model building", "Photography", "Cloud watching", "Reading", "Computer games",
            "Social networking", "Internet browsing", "Blogging", "Archery", "Golfing", "Swimming", "Skateboarding",
            "Playing cards", "Playing board games", "Bowling", "Billiards", "table tennis", "Yoga", "Meditation",
            "body building", "jumping rope", "swimming", "Martial arts", "Fitness counseling", "Wine tasting",
            "Shopping for latest trends", "Food critic", "grooming", "Collecting", "parties",
            "Traveling", "Sleeping"
    };

    /**
     * Updated alongside selections. Because it is a set of names, chips with identical text share
     * one entry.
     */
    private HashSet<String>selected=new HashSet<>();
    /**
     * Chips in index order, matching interests.
     */
    private List<TextView> chips=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.setinterests, container, false);

        SegmentedProgressBar segmentedProgressBar = root.findViewById(R.id.segmented_progressbar);
        // Marks four segments of the step indicator as completed.
        segmentedProgressBar.setCompletedSegments(4);

        progressBar = root.findViewById(R.id.progress_bar);

        FlexboxLayout flexboxLayout = root.findViewById(R.id.flexbox);

        doneView=root.findViewById(R.id.done);

        // Sized to the interest list; filled from the stored string in the loop below.
        selections = new String[interests.length];

        // split("") yields one string per character, so a stored "101" becomes ["1","0","1"].
        PreferenceStore preferenceStore = new PreferenceStore(App.getSafeInstance());
        // one "0"/"1" character per interest
        final String[] storedSelections = preferenceStore.getInterests().trim().split("");
        App.createLogger("SETINTEREST").info("onCreateView: "+preferenceStore.getInterests()+" "+Arrays.toString(selections));
        try {
            for (int i = 0; i < interests.length; i++) {

                // If the stored string is shorter than the list, this index throws. The catch
                // below then stops the loop, and the later chips are never added.
                selections[i] = storedSelections[i];

                // Inflated without a parent and attached to the flexbox at the end of each pass.
                View view = getLayoutInflater().inflate(R.layout.single_chip, null);

                TextView chip = view.findViewById(R.id.txt_title);

                chip.setText(String.format("#%s", interests[i]));
                Log.d("SETINTEREST", "onCreateView: "+i+" "+selections[i]);
                // Pre-selected chips get the "selected" tag, which toggleChip checks, and are
                // added to the name set.
                if (selections[i].equals("1")) {
                    chip.setTag("selected");
                    chip.setBackgroundResource(R.drawable.chip_selected);
                    chip.setTextColor(ContextCompat.getColor(App.getSafeInstance(),R.color.filters_header));
                    addSelected(interests[i]);

                }
                // An effectively final copy of i, so that the lambda can capture it.
                int index=i;
                chip.setOnClickListener((v)->{
                    toggleChip(chip,index,interests,v);
                });
                // Unselected chips keep a null tag, which toggleChip also treats as unselected.
                if (selections[i].equals("1")){
                    chip.setTag("selected");
                    chip.setBackgroundResource(R.drawable.chip_selected);
                    chip.setTextColor(ContextCompat.getColor(App.getSafeInstance(),R.color.filters_header));

                }else{
                    chip.setBackgroundResource(R.drawable.chip_unselected);
                    chip.setTextColor(ContextCompat.getColor(App.getSafeInstance(),R.color.filters_chips));
                }
                chips.add(chip);
                flexboxLayout.addView(view);

            }
        }catch (Exception e){
            // Logs the failure and keeps the chips built so far, so the screen still shows.
            App.createLogger("SETINTEREST").error("",e);
        }

        doneView.setOnClickListener(v->onDoneClicked(v));

        return root;
    }

    /**
     * The tag decides the state: "selected" switches to "0" with the unselected style, and
     * anything else, null included, switches to "1".
     */
    private void toggleChip(TextView chip, int i,String[]interests,View view){
        if (chip.getTag() !=null&& chip.getTag().equals("selected")) {
            selections[i]="0";
            chip.setTag("unselected");
            chip.setBackgroundResource(R.drawable.chip_unselected);
            chip.setTextColor(ContextCompat.getColor(App.getSafeInstance(),R.color.filters_chips));
            removeSelected(interests[i]);
        }else{
            selections[i]="1";
            chip.setTag("selected");
            chip.setBackgroundResource(R.drawable.chip_selected);
            chip.setTextColor(ContextCompat.getColor(App.getSafeInstance(),R.color.filters_header));
            addSelected(interests[i]);
        }
    }

    /**
     * Joins the entries in index order: ["1","0","1"] gives "101", one character per interest.
     */
    private void onDoneClicked(View view) {

        StringBuilder selectionString = new StringBuilder();

        for (String s : selections) {
            selectionString.append(s);
        }

        submitInterests(selectionString.toString());
    }

    private void addSelected(String interest){
        selected.add(interest);
    }

    private void removeSelected(String interest){
        selected.remove(interest);
    }


    /**
     * selectionString is captured once, and both the request body and the saved preference use it.
     */
    private void submitInterests(String selectionString) {

        FormPostRequest stringRequest = new FormPostRequest(Request.Method.POST, AppConstants.BASE_URL + AppConstants.SET_INTERESTS_URL,
                response -> {
                    // Saved to preferences only after the server accepts it, so the next
                    // onCreateView starts from what was posted.
                    new PreferenceStore(App.getSafeInstance()).setInterests(selectionString);
                    onSaveSuccess(response);
                }, error -> onError(error)) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                PreferenceStore preferenceStore = new PreferenceStore(App.getSafeInstance());

                params.put("userid", preferenceStore.getUserId());

                params.put("interests", selectionString);

                return params;
            }
        };

        // Swaps done for the progress bar only if the request was queued.
        boolean success = VolleyRequests.addStringRequest(stringRequest);
        if (success) {
            doneView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores done and clears the back stack, but only when the fragment is still attached to an
     * EditProfileActivity.
     */
    private void onSaveSuccess(String response) {

        doneView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        if (getActivity() != null) {
            ((EditProfileActivity) getActivity()).clearBackStack();
        }
    }

    /**
     * Brings done back so the user can resubmit, and logs the error.
     */
    private void onError(VolleyError error) {

        doneView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        VolleyRequests.logVolleyError(error);
    }
}
