package app.base

import android.app.IntentService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine scope whose context combines the default dispatcher with [job].
 */
abstract class JobScope constructor(name: String) : IntentService(name), CoroutineScope {
    /**
     * Cancelling this job cancels every coroutine launched in this scope.
     */
    val job = Job()
    /**
     * Every launch runs on the default dispatcher as a child of the single job above.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
}
