package image.request

import android.graphics.drawable.Drawable
import coil.request.ImageRequest
import image.request.ImageResult.ResultMetadata

/**
 * The result of a successful image request.
 *
 * @property drawable The [Drawable] from this operation.
 * @property request The [ImageRequest] that was executed to produce this result.
 * @property metadata Metadata about this operation.
 */
class SuccessResult(
    override val drawable: Drawable,
    override val request: ImageRequest,
    val metadata: ResultMetadata
) : ImageResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SuccessResult) return false
        if (drawable != other.drawable) return false
        if (request != other.request) return false
        return if (metadata != other.metadata) false else true
    }

    override fun hashCode(): Int {
        var result = drawable.hashCode()
        result = 31 * result + request.hashCode()
        result = 31 * result + metadata.hashCode()
        return result
    }

    override fun toString(): String {
        return "SuccessResult(drawable=$drawable, request=$request, metadata=$metadata)"
    }
}
