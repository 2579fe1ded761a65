/*
 * Checks that the generated binding finds its views and names the first missing one, and which
 * avatars the letter buckets give.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import app.util2.femaleAvatarFor
import com.solodating.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.content.Context

@RunWith(RobolectricTestRunner::class)
class BindingTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun bindingFindsItsViewsAndNamesTheFirstMissingOne() {
        val binding = SingleChipBinding.inflate(LayoutInflater.from(context))
        assertEquals(R.id.txt_title, binding.txtTitle.id)
        // A bare LinearLayout holds none of the binding's views, so bind fails at txt_title.
        val error = assertThrows(NullPointerException::class.java) { SingleChipBinding.bind(LinearLayout(context)) }
        assertEquals("Missing required view with ID: com.gartalix:id/txt_title", error.message)
    }

    @Test
    fun lastAvatarBucketFallsBackToTheGenericAvatar() {
        assertEquals(R.drawable.female5, femaleAvatarFor("a"))
        // Letter a lands in a bucket with its own drawable, while g falls back to the generic
        // avatar.
        assertEquals(R.drawable.femaleavatar, femaleAvatarFor("g"))
    }
}
