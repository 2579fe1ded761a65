package app.cache

import android.graphics.Bitmap

/**
 * How a bitmap pool files its bitmaps for reuse.
 */
internal interface BitmapStrategy {

    fun put(bitmap: Bitmap)

    /** Removes and returns a bitmap that can be reconfigured to the given size, if any. */
    fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap?

    /** Removes and returns the least recently used bitmap. */
    fun removeLast(): Bitmap?

    fun describe(bitmap: Bitmap): String

    fun sizeKey(width: Int, height: Int, config: Bitmap.Config): String
}
