/*
 * Models the outcome of an image request as a sealed hierarchy: each subclass supplies the
 * drawable and the ImageRequest that produced it, and the nested ResultMetadata records how the
 * image was obtained. ResultMetadata compares and hashes by all four of its fields, so equal
 * metadata can be used interchangeably as set members or map keys.
 */
package image.request

import android.graphics.drawable.Drawable
import coil.decode.DataSource
import coil.memory.MemoryCache
import coil.request.ImageRequest

/**
 * The result of an image request.
 *
 * - [SuccessResult]: Contains a non-null [Drawable] and metadata about the operation.
 */
sealed class ImageResult {

    /** The [Drawable] from this operation, if there is one. */
    abstract val drawable: Drawable?

    /** The [ImageRequest] that was executed to produce this result. */
    abstract val request: ImageRequest

    /** Metadata about this operation. */
    class ResultMetadata(memoryCacheKey: MemoryCache.Key?, isSampled: Boolean, dataSource: DataSource,
        isPlaceholderMemoryCacheKeyPresent: Boolean) {
        /**
         * Nullable; a null key still takes part in equality and hashes as 0.
         */
        private val memoryCacheKey: MemoryCache.Key?
        private val sampled: Boolean
        val dataSource: DataSource
        val isPlaceholderMemoryCacheKeyPresent: Boolean

        init {
            this.memoryCacheKey = memoryCacheKey
            sampled = isSampled
            this.dataSource = dataSource
            this.isPlaceholderMemoryCacheKeyPresent = isPlaceholderMemoryCacheKeyPresent
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ResultMetadata) return false
            if (memoryCacheKey != other.memoryCacheKey) return false
            if (sampled != other.sampled) return false
            if (dataSource != other.dataSource) return false
            return isPlaceholderMemoryCacheKeyPresent == other.isPlaceholderMemoryCacheKeyPresent
        }

        /**
         * Standard 31-multiplier fold over the four fields, e.g. a null key, sampled true and
         * placeholder false give ((0*31+1)*31+h)*31+0, where h is the dataSource hash.
         */
        override fun hashCode(): Int {
            var result = memoryCacheKey?.hashCode() ?: 0
            result = 31 * result + (if (sampled) 1 else 0)
            result = 31 * result + dataSource.hashCode()
            result = 31 * result + (if (isPlaceholderMemoryCacheKeyPresent) 1 else 0)
            return result
        }

        /**
         * Labels itself Metadata and prints the sampled field under the name isSampled.
         */
        override fun toString(): String {
            return "Metadata(memoryCacheKey=$memoryCacheKey, isSampled=$sampled, dataSource=$dataSource, isPlaceholderMemoryCacheKeyPresent=$isPlaceholderMemoryCacheKeyPresent)"
        }
    }
}
