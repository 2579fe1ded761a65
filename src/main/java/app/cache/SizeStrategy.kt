package app.cache

import android.graphics.Bitmap
import java.util.TreeMap

internal class BitmapsBySizeLruCache : BitmapStrategy {
    companion object

    private val entries = BitmapLruCache<Int, Bitmap>()

    /**
     * TreeMap assures that keys are sorted in ascending order
     */
    private val sizes = TreeMap<Int, Int>()


    override fun put(bitmap: Bitmap) {
        // Get bitmap size
        val size = BitmapSizer.allocationSize(bitmap)

        // Add new bitmap
        entries.put(size, bitmap)

        // Increment bitmap size count
        sizes[size] = (sizes[size] ?: 0) + 1
    }

    override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap? {
        // Search for bitmap size for our size request
        var size = ConfigKeys.sizeKey(width, height, config)

        // Ceiling = the least key greater than or equal to the given key, or null if there is no such key
        val ceiling = sizes.ceilingKey(size)

        // Use the ceiling if it exists and is not too big: ceiling <= size * 4
        if (ceiling != null && ceiling <= size * 4) {
            size = ceiling
        }

        // Remove and reuse bitmap if not null
        entries.get(size)?.let { bitmap ->
            removeSize(size)
            bitmap.reconfigure(width, height, config)
            return bitmap
        }

        return null
    }

    override fun removeLast(): Bitmap? {
        // Remove last bitmap
        return entries.removeLast()?.also { bitmap ->
            // Decrement bitmap size
            removeSize(bitmap.allocationByteCount)
        }
    }

    private fun removeSize(size: Int) {
        // Get current size count
        val current = sizes.getValue(size)

        if (current == 1) {
            sizes.remove(size)
        } else {
            sizes[size] = current - 1
        }
    }

    override fun describe(bitmap: Bitmap): String {
        return "[${BitmapSizer.allocationSize(bitmap)}]"
    }

    override fun sizeKey(width: Int, height: Int, config: Bitmap.Config): String {
        return "[${ConfigKeys.sizeKey(width, height, config)}]"
    }

    override fun toString(): String {
        return "SizeStrategy: entries=${entries}, sizes=${sizes}"
    }
}
