package image.request

import java.util.UUID
import coil.target.ViewTarget

/**
 * Used to track a [ViewTarget]'s requests.
 *
 * @param requestId The ID of the current request.
 * @param target The [ViewTarget] that this class tracks requests for.
 */
class TargetRequestTracker(private val requestId: UUID, private val target: ViewTarget<*>) :
    RequestTracker
