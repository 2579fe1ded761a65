/*
 * Inflates the backup layout and holds its five child views, each looked up once by id in the
 * constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solodating.R;

/**
 * A view binding for views in fragment_backup.xml.
 */
public final class BackupBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backupButton;

  @NonNull
  public final RadioGroup accountRadioGroup;

  @NonNull
  public final Button chooseAccountButton;

  @NonNull
  public final Spinner accountSpinner;

  @NonNull
  public final TextView noAccountsText;

  /**
   * findViewById runs only here, so callers read the public fields afterwards instead of searching
   * again.
   */
  private BackupBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    this.backupButton = rootView.findViewById(R.id.backupButton);
    this.accountRadioGroup = rootView.findViewById(R.id.accountRadioGroup);
    this.chooseAccountButton = rootView.findViewById(R.id.chooseAccountButton);
    this.accountSpinner = rootView.findViewById(R.id.accountSpinner);
    this.noAccountsText = rootView.findViewById(R.id.noAccountsText);
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflated with no parent, so the root's layout_ attributes are not applied until it is added
    // to one. A root that isn't a LinearLayout throws ClassCastException.
    return new BackupBinding((LinearLayout) inflater.inflate(R.layout.fragment_backup, null, false));
  }
}
