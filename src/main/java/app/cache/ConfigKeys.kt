package app.cache

import android.graphics.Bitmap

internal object ConfigKeys {

    /** Bytes a bitmap of this size and config needs. */
    fun sizeKey(width: Int, height: Int, config: Bitmap.Config): Int {
        val bytesPerPixel = when (config) {
            Bitmap.Config.ALPHA_8 -> 1
            Bitmap.Config.RGB_565, Bitmap.Config.ARGB_4444 -> 2
            Bitmap.Config.RGBA_F16 -> 8
            else -> 4
        }
        return width * height * bytesPerPixel
    }
}
