package app.cache

import android.graphics.Bitmap

internal object BitmapSizer {

    /** Bytes the bitmap's buffer holds, which may be more than its current size needs. */
    fun allocationSize(bitmap: Bitmap): Int = bitmap.allocationByteCount
}
