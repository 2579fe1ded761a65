/*
 * Wraps the user details screen, holding typed references to its accept and reject controls,
 * buttons, flexbox, footer, two progress views, text, toolbar and divider. inflate builds the tree
 * from the layout and hands it to bind. bind checks all thirteen ids in a fixed order and builds
 * the holder only when every one is present. Otherwise it throws, naming the first id that is
 * missing. No view is optional, so removing any id from the layout makes binding fail.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.google.android.flexbox.FlexboxLayout;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.solodating.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for views in user_details.xml.
 */
public final class UserDetailsBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * accept and reject are ImageViews, while accept2 and reject2 are Buttons under separate ids.
   * Each pair is therefore two distinct views.
   */
  @NonNull
  public final ImageView accept;

  @NonNull
  public final Button accept2;

  @NonNull
  public final LinearLayout btns;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final FlexboxLayout flexbox;

  @NonNull
  public final RelativeLayout footer;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * progressBar and progressbar are distinct fields bound to the ids progress_bar and progressbar.
   * The first is a platform ProgressBar and the second is a CircularProgressBar, so renaming
   * either one risks swapping them.
   */
  @NonNull
  public final CircularProgressBar progressbar;

  @NonNull
  public final ImageView reject;

  @NonNull
  public final Button reject2;

  @NonNull
  public final TextView sampleText;

  @NonNull
  public final Toolbar userDetailsToolbar;

  /**
   * Typed as plain View, so whatever view type carries the viewline id will match.
   */
  @NonNull
  public final View viewline;

  private UserDetailsBinding(@NonNull ScrollView rootView, @NonNull ImageView accept,
      @NonNull Button accept2, @NonNull LinearLayout btns, @NonNull Button cancelBtn,
      @NonNull FlexboxLayout flexbox, @NonNull RelativeLayout footer,
      @NonNull ProgressBar progressBar, @NonNull CircularProgressBar progressbar,
      @NonNull ImageView reject, @NonNull Button reject2, @NonNull TextView sampleText,
      @NonNull Toolbar userDetailsToolbar, @NonNull View viewline) {
    this.rootView = rootView;
    this.accept = accept;
    this.accept2 = accept2;
    this.btns = btns;
    this.cancelBtn = cancelBtn;
    this.flexbox = flexbox;
    this.footer = footer;
    this.progressBar = progressBar;
    this.progressbar = progressbar;
    this.reject = reject;
    this.reject2 = reject2;
    this.sampleText = sampleText;
    this.userDetailsToolbar = userDetailsToolbar;
    this.viewline = viewline;
  }

  @NonNull
  public ScrollView getRootView() {
    return rootView;
  }

  @NonNull
  public static UserDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // The inflated tree has no parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; when attachToParent is true, addView attaches the
    // view and needs a non-null parent.
    View root = inflater.inflate(R.layout.user_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserDetailsBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its id.
    int id;
    // Lookups run in the order listed below. If both accept and footer are missing, for example,
    // the exception names accept, because it is checked first.
    missingId: {
      id = R.id.accept;
      ImageView accept = ViewBindings.findChildViewById(rootView, id);
      if (accept == null) {
        break missingId;
      }

      id = R.id.accept2;
      Button accept2 = ViewBindings.findChildViewById(rootView, id);
      if (accept2 == null) {
        break missingId;
      }

      id = R.id.btns;
      LinearLayout btns = ViewBindings.findChildViewById(rootView, id);
      if (btns == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.flexbox;
      // The flexbox layout type comes from the Flexbox library; a view with this id but another
      // type would fail the typed assignment.
      FlexboxLayout flexbox = ViewBindings.findChildViewById(rootView, id);
      if (flexbox == null) {
        break missingId;
      }

      id = R.id.footer;
      RelativeLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressbar;
      CircularProgressBar progressbar = ViewBindings.findChildViewById(rootView, id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.reject;
      ImageView reject = ViewBindings.findChildViewById(rootView, id);
      if (reject == null) {
        break missingId;
      }

      id = R.id.reject2;
      Button reject2 = ViewBindings.findChildViewById(rootView, id);
      if (reject2 == null) {
        break missingId;
      }

      id = R.id.sample_text;
      TextView sampleText = ViewBindings.findChildViewById(rootView, id);
      if (sampleText == null) {
        break missingId;
      }

      id = R.id.user_details_toolbar;
      Toolbar userDetailsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (userDetailsToolbar == null) {
        break missingId;
      }

      id = R.id.viewline;
      // Last lookup; reaching the constructor call below means all thirteen views were found.
      View viewline = ViewBindings.findChildViewById(rootView, id);
      if (viewline == null) {
        break missingId;
      }

      // The root must be a ScrollView for this cast to succeed. The arguments follow the
      // constructor's parameter order, so adding a view means updating both places together.
      return new UserDetailsBinding((ScrollView) rootView, accept, accept2, btns, cancelBtn,
          flexbox, footer, progressBar, progressbar, reject, reject2, sampleText, userDetailsToolbar,
          viewline);
    }
    // id holds the id of the failed lookup, and its resource name goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
