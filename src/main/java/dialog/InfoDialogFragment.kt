/*
 * Shows a Material alert dialog with the location title and message in AlertDialogTheme; OK has no
 * listener and simply closes it.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.gartalix.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

// tells why Home asks for the location
class InfoDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
            .setTitle(R.string.location_info_title)
            .setMessage(R.string.location_info_message)
            .setPositiveButton(R.string.ok, null)
            .create()
}
