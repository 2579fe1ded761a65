/*
 * Wraps the work profile screen, holding a character picker, next button, title and toolbar under
 * a RelativeLayout root. inflate creates the tree and passes it to bind. bind checks the children
 * in order: character_picker_view, next, title, toolbar. It either returns the holder or throws a
 * NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import cn.jeesoft.widget.pickerview.CharacterPickerView;

import com.solodating.R;

import androidx.viewbinding.ViewBindings;

/**
 * A view binding for views in work_profile.xml.
 */
public final class WorkProfileBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * CharacterPickerView comes from the pickerview library, and the lookup below only matches a
   * view with that type.
   */
  @NonNull
  public final CharacterPickerView characterPickerView;

  @NonNull
  public final Button next;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private WorkProfileBinding(@NonNull RelativeLayout rootView,
      @NonNull CharacterPickerView characterPickerView, @NonNull Button next,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.characterPickerView = characterPickerView;
    this.next = next;
    this.title = title;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static WorkProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // The result has no parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach passed as false, the parent only supplies layout params. When attachToParent is
    // true, parent must be non-null for the addView call that follows.
    View root = inflater.inflate(R.layout.work_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkProfileBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its id.
    int id;
    // Every null check breaks out of this block to the throw, leaving id pointing at the view that
    // was not found.
    missingId: {
      id = R.id.character_picker_view;
      CharacterPickerView characterPickerView = ViewBindings.findChildViewById(rootView, id);
      if (characterPickerView == null) {
        break missingId;
      }

      // next, title and toolbar share id names with SetbioBinding, but each lookup searches only
      // under this rootView.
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

      // This cast fails with ClassCastException unless the layout root is a RelativeLayout.
      return new WorkProfileBinding((RelativeLayout) rootView, characterPickerView, next, title,
          toolbar);
    }
    // getResourceName converts the failing id into a readable name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
