/*
 * Checks that cancelling a coroutine ends a read that is blocked inside InterruptibleSource.
 */
package app.image.io

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import okio.Buffer
import okio.source
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.PipedInputStream
import java.io.PipedOutputStream

@RunWith(RobolectricTestRunner::class)
class InterruptibleSourceTest {
    @Test
    fun cancellingTheCoroutineEndsABlockedRead() = runBlocking {
        val writer = PipedOutputStream()
        // The read runs on an IO thread and blocks, because nothing is ever written to the pipe.
        val reading = CoroutineScope(Dispatchers.IO).launch {
            suspendCancellableCoroutine<Unit> { continuation ->
                runCatching { InterruptibleSource(continuation, PipedInputStream(writer).source()).read(Buffer(), 1) }
            }
        }
        // Gives the read time to block before it is cancelled.
        Thread.sleep(200)
        reading.cancel()
        // If cancelling did not end the read, join would hang; the timeout fails the test instead.
        withTimeout(5_000) { reading.join() }
    }
}
