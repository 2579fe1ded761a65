/*
 * Drives CompleteProfileActivity over attributes seeded through PreferenceStore. It first checks
 * the summary rows built from the stored values. It then opens each editor, changes the value and
 * confirms both the stored preference and the row text. Every click is followed by idling the main
 * looper, so the editor or the refreshed row exists before the next assertion. Picker editors go
 * through the local pick helper; the bio and workout editors are driven by hand.
 */
package com.gartalix.features.completeprofile

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import cn.jeesoft.widget.pickerview.CharacterPickerView
import com.gartalix.features.completeprofile.activity.CompleteProfileActivity
import com.solodating.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CompleteProfileActivityTest {
    @Test
    fun showsTheStoredAttributesAndStoresWhatTheEditorsSubmit() {
        // Attribute keys are passed as strings when set and as ints when read: for example, key
        // "3" is set to "170" and read back with getAbout(3).
        val pref = PreferenceStore(ApplicationProvider.getApplicationContext())
        pref.setAboutInt("1", 2)
        pref.setAboutText("3", "170")
        pref.setAboutText("4", "Hi")
        pref.setAboutInt("6", 1)
        val activity = Robolectric.buildActivity(CompleteProfileActivity::class.java).setup().get()
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        fun click(id: Int) {
            activity.findViewById<View>(id).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("I am Creative", text(R.id.descriptor_text))
        assertEquals("Height: 170 cm", text(R.id.height_text))
        // a picker editor: its title, the stored choice preselected, then the pick handed back
        fun pick(item: Int, title: String, stored: Int, picked: Int) {
            click(item)
            assertEquals(title, text(R.id.title))
            val picker = activity.findViewById<CharacterPickerView>(R.id.character_picker_view)
            // currentPositions[0] is the first column's index; setSelectOptions(picked, 0, 0)
            // moves only that column.
            assertEquals(stored, picker.currentPositions[0])
            picker.setSelectOptions(picked, 0, 0)
            click(R.id.next)
        }
        // No religion is stored, so the row shows only its label and the picker starts at index 0.
        assertEquals("Religion", text(R.id.religion_text))
        pick(R.id.religion_item, "Religion", 0, 4)
        assertEquals("4", pref.getAbout(7))
        assertEquals("Religion: Muslim", text(R.id.religion_text))

        // Index 50 is 170 cm and index 62 is 182 cm, so the positions step one centimetre at a
        // time from 120 cm at index 0.
        pick(R.id.height_item, "Height", 50, 62) // 170 cm stored, 182 cm picked
        assertEquals("182", pref.getAbout(3))
        assertEquals("Height: 182 cm", text(R.id.height_text))

        // Degree 1 is stored under key "6" and also preselects index 1, so the picker index equals
        // the stored value; picking 3 stores "3".
        assertEquals("Degree: Diploma", text(R.id.degree_text))
        pick(R.id.degree_item, "Your highest degree", 1, 3)
        assertEquals("3", pref.getAbout(6))
        assertEquals("Degree: Master's", text(R.id.degree_text))

        click(R.id.about_item)
        val bio = activity.findViewById<EditText>(R.id.bio)
        assertEquals("Hi", bio.text.toString())
        bio.setText("Likes hiking")
        // The bio is stored exactly as typed, and the About row shows it after its label.
        click(R.id.next)
        assertEquals("Likes hiking", pref.getAbout(4))
        assertEquals("About: Likes hiking", text(R.id.about_text))

        click(R.id.workout_item)
        click(R.id.workout_often)
        click(R.id.next)
        // Choosing Often stores "1" under key 12.
        assertEquals("1", pref.getAbout(12))
        assertEquals("Workout: Often", text(R.id.workout_text))
    }
}
