/*
 * Converts dp to whole pixels using the system display density.
 */
package app.util2

import android.content.res.Resources

class DpConverter {
    companion object {
        @JvmStatic
        fun dpToPx(dp: Int): Int {
            val density = Resources.getSystem().displayMetrics.density
            // Truncates toward zero, so 10 dp at density 2.75 gives 27.5 and then 27.
            return (dp * density).toInt()
        }
    }
}
