/*
 * Converts between dp and px using the display density, cached in a field after the first read.
 * The value 1.0 marks the density as not yet loaded.
 */
package app.util

import android.content.Context
import kotlin.math.ceil

object DensityScaler {
    private var density = 1.0f

    private fun loadDensity(context: Context) {
        try {
            density = context.resources.displayMetrics.density
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dpToPx(value: Float, context: Context): Int {
        if (density == 1.0f) loadDensity(context)
        // ceil rounds up: density 2.75 and 10 dp give 27.5, returned as 28; an input of zero
        // returns 0 directly.
        return if (value != 0f) ceil(density * value).toInt() else 0
    }

    fun pxToDp(value: Float, context: Context): Int {
        if (density == 1.0f) loadDensity(context)
        return if (value != 0f) ceil(value / density).toInt() else 0
    }
}
