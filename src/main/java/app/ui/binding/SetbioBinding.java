/*
 * Wraps the bio entry screen layout, holding references to its text field, next button, title and
 * toolbar. inflate builds the tree from the layout and then delegates to bind. bind looks up the
 * four children in a fixed order: bio, next, title, toolbar. It stops at the first one absent and
 * reports it in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.solodating.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for views in setbio.xml.
 */
public final class SetbioBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatEditText bio;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private SetbioBinding(@NonNull NestedScrollView rootView, @NonNull AppCompatEditText bio,
      @NonNull Button next, @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.bio = bio;
    this.next = next;
    this.title = title;
    this.toolbar = toolbar;
  }

  @NonNull
  public NestedScrollView getRootView() {
    return rootView;
  }

  @NonNull
  public static SetbioBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated tree gets no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetbioBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps one code path for both
    // cases. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.setbio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetbioBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its id.
    int id;
    // On each failed lookup, break leaves this block with id set to the view that was not found.
    // If every lookup succeeds, the block returns and the throw below is never reached.
    missingId: {
      id = R.id.bio;
      AppCompatEditText bio = ViewBindings.findChildViewById(rootView, id);
      if (bio == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to NestedScrollView, so this bind works only on a tree whose root has
      // that type.
      return new SetbioBinding((NestedScrollView) rootView, bio, next, title, toolbar);
    }
    // The exception message carries the resource name, not the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
