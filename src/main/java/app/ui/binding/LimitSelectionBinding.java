/*
 * Inflates or wraps the limit selection layout and exposes its radio group and button. bind checks
 * that both views exist.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.solodating.R;

/**
 * A view binding for views in limit_selection.xml.
 */
public final class LimitSelectionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final Button button;

  private LimitSelectionBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup radioGroup,
      @NonNull Button button) {
    this.rootView = rootView;
    this.radioGroup = radioGroup;
    this.button = button;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LimitSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // inflate goes through bind, so both paths perform the same check.
    return bind(inflater.inflate(R.layout.limit_selection, null, false));
  }

  @NonNull
  public static LimitSelectionBinding bind(@NonNull View rootView) {
    RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, R.id.radio_group);
    Button button = ViewBindings.findChildViewById(rootView, R.id.button);
    // Both views are looked up before the check, so one test covers either being absent.
    if (radioGroup == null || button == null) {
      // When both are absent, radio_group is the one reported, because it is tested first.
      int id = radioGroup == null ? R.id.radio_group : R.id.button;
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
    // A root that isn't a LinearLayout throws ClassCastException here.
    return new LimitSelectionBinding((LinearLayout) rootView, radioGroup, button);
  }
}
