package image.request

import java.util.UUID
import coil.target.ViewTarget as RequestTarget

/**
 * Used to track a [RequestTarget]'s requests.
 *
 * @param requestId The ID of the current request.
 * @param target The [RequestTarget] that this class tracks requests for.
 */
class TargetRequestTracker(private val requestId: UUID, private val target: RequestTarget<*>) :
    RequestTracker
