/*
 * Checks the size of a CircleImage: it starts from the drawable named in its layout attributes,
 * follows a drawable resource set later, and then takes a size given in dp.
 */
package com.gartalix.composeviews

import android.view.ViewGroup.LayoutParams
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.activity.ComponentActivity
import com.gartalix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CircleImageTest {
    // the Image takes its painter's size: 0 while nothing is shown
    @Test
    fun showsTheDrawableOfItsLayoutAttributeThenAResourceThenASize() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Sets the drawable attribute as if it came from a layout.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.drawable, "@drawable/accountprofilepic").build()
        val view = CircleImage(activity, attrs)
        activity.setContentView(view, LayoutParams(WRAP_CONTENT, WRAP_CONTENT))
        ShadowLooper.idleMainLooper()
        // 120 is the width of the attribute's drawable.
        assertEquals(120, view.width)

        view.setImage(R.drawable.fwdarrow)
        ShadowLooper.idleMainLooper()
        // Setting a new resource resizes the view to that drawable, 16 wide.
        assertEquals(16, view.width)

        view.setSizeInDp(40)
        ShadowLooper.idleMainLooper()
        // At this test density one dp is one pixel, so 40 dp gives a width of 40.
        assertEquals(40, view.width)
    }
}
