/*
 * Holds the settings for one image request: bitmap config, color space, scaling flags, headers,
 * parameters and cache policies. equals and hashCode take every field into account, including the
 * private parameters and memory cache policy, so two instances built from the same values compare
 * equal. toString prints all fields for logging.
 */
package app.image.io

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ColorSpace
import android.os.Build
import coil.request.CachePolicy
import image.request.Parameters
import coil.size.Scale
import okhttp3.Headers

class RequestOptions(
    val context: Context,
    val config: Bitmap.Config,
    val colorSpace: ColorSpace?,
    val scale: Scale,
    val allowInexactSize: Boolean,
    val allowRgb565: Boolean,
    val premultipliedAlpha: Boolean,
    val headers: Headers,
    private val parameters: Parameters,
    private val memoryCachePolicy: CachePolicy,
    val diskCachePolicy: CachePolicy,
    val networkCachePolicy: CachePolicy
) {

    override fun equals(other: Any?): Boolean {
        // A reference to the same instance short-circuits all the field comparisons.
        if (this === other) return true
        return other is RequestOptions &&
                context == other.context &&
                config == other.config &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || colorSpace == other.colorSpace) &&
                scale == other.scale &&
                allowInexactSize == other.allowInexactSize &&
                allowRgb565 == other.allowRgb565 &&
                premultipliedAlpha == other.premultipliedAlpha &&
                headers == other.headers &&
                parameters == other.parameters &&
                memoryCachePolicy == other.memoryCachePolicy &&
                diskCachePolicy == other.diskCachePolicy &&
                networkCachePolicy == other.networkCachePolicy
    }

    /**
     * Each step computes result = 31 * result + the next field's hash, and a null color space adds
     * 0. For example, hashes 2 and 5 for the first two fields give 31 * 2 + 5 = 67.
     */
    override fun hashCode(): Int {
        var result = context.hashCode()
        result = 31 * result + config.hashCode()
        result = 31 * result + (colorSpace?.hashCode() ?: 0)
        result = 31 * result + scale.hashCode()
        result = 31 * result + allowInexactSize.hashCode()
        result = 31 * result + allowRgb565.hashCode()
        result = 31 * result + premultipliedAlpha.hashCode()
        result = 31 * result + headers.hashCode()
        result = 31 * result + parameters.hashCode()
        result = 31 * result + memoryCachePolicy.hashCode()
        result = 31 * result + diskCachePolicy.hashCode()
        result = 31 * result + networkCachePolicy.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed label is Options, not the class name RequestOptions.
        return "Options(" +
                "context=" + context +
                ", config=" + config +
                ", colorSpace=" + colorSpace +
                ", scale=" + scale +
                ", allowInexactSize=" + allowInexactSize +
                ", allowRgb565=" + allowRgb565 +
                ", premultipliedAlpha=" + premultipliedAlpha +
                ", headers=" + headers +
                ", parameters=" + parameters +
                ", memoryCachePolicy=" + memoryCachePolicy +
                ", diskCachePolicy=" + diskCachePolicy +
                ", networkCachePolicy=" + networkCachePolicy +
                ")"
    }
}
