/*
 * Shows the distance-limit sheet over an activity whose EventViewModel refresh events are counted.
 * The sheet should check the radio button for the stored filter, store a new choice and signal one
 * refresh per change, and close from its button.
 */
package app.filter.ui

import android.os.Looper
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.chat.viewmodel.EventViewModel
import app.prefs.PreferenceStore
import com.solodating.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LimitSelectionFragmentTest {
    @Test
    fun showsTheStoredDistanceAndStoresANewOneWithARefresh() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var refreshes = 0
        // The ViewModel is scoped to the activity, so the sheet is expected to post to this same
        // refresh stream.
        ViewModelProvider(activity)[EventViewModel::class.java].refresh.observe(activity) { refreshes++ }
        // A store built without a context still reads and writes the same values the sheet uses.
        val prefs = PreferenceStore(null)
        // Stored filter 3 should show as the 5000 option checked.
        prefs.searchFilter = 3
        val sheet = LimitSelectionFragment()
        sheet.show(activity.supportFragmentManager, "limit")
        // Runs the queued fragment transaction so the sheet's view exists.
        shadowOf(Looper.getMainLooper()).idle()

        val group = sheet.requireView().findViewById<RadioGroup>(R.id.radio_group)
        assertEquals(R.id.radio_btn_5000, group.checkedRadioButtonId)
        // Showing the stored value must not signal a refresh.
        assertEquals(0, refreshes)
        sheet.requireView().findViewById<RadioButton>(R.id.radio_btn_any).performClick()
        // Choosing any stores -1 and signals exactly one refresh.
        assertEquals(-1, prefs.searchFilter)
        assertEquals(1, refreshes)
        sheet.requireView().findViewById<Button>(R.id.button).performClick()
        // Dismissal is posted, so the looper must run before isAdded turns false.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isAdded)
    }
}
