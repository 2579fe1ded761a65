/*
 * Checks that the size-keyed bitmap pool reuses a pooled bitmap only when its pixel count is at
 * most four times the request, and hands it back resized to the request.
 */
package app.cache

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SizeStrategyTest {
    @Test
    fun reusesABitmapAtMostFourTimesTheRequestedSize() {
        val strategy = BitmapsBySizeLruCache()
        val pooled = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        strategy.put(pooled)
        // A 4x4 request is 16 pixels, and 4 × 16 = 64 is below the pooled 100, so nothing fits;
        // 5x5 gives 4 × 25 = 100, which does.
        assertNull(strategy.get(4, 4, Bitmap.Config.ARGB_8888))
        val reused = strategy.get(5, 5, Bitmap.Config.ARGB_8888)
        assertSame(pooled, reused)
        assertEquals(5, reused!!.width)
        // The reused bitmap has left the pool, so the pool is now empty.
        assertNull(strategy.removeLast())
    }
}
