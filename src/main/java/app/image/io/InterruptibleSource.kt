/*
 * Okio source wrapper that lets cancelling a coroutine interrupt the thread blocked in a read. An
 * atomic state number records whether the captured thread is inside a read (0), outside it (1),
 * resumed (2), has a pending interrupt (3), is being interrupted (4) or was interrupted (5). read,
 * cancel and resume move between these states with compare-and-set loops. The constructor
 * registers the object as the cancellation handler, so cancel arrives through invoke.
 */
package app.image.io

import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.atomic.AtomicInteger
import okio.Buffer
import okio.ForwardingSource
import okio.Source

@PublishedApi
internal class InterruptibleSource(
    continuation: CancellableContinuation<*>,
    delegate: Source
) : ForwardingSource(delegate), (Throwable?) -> Unit {

    private val state = AtomicInteger(/* NON_INTERRUPTIBLE */ 1)
    /**
     * Captured at construction; every interrupt targets this thread, not whichever thread calls
     * read.
     */
    private val thread = Thread.currentThread()

    init {
        continuation.invokeOnCancellation(this)

        while (true) {
            when (val oldState = state.get()) {
                /* NON_INTERRUPTIBLE */ 1 -> if (state.compareAndSet(oldState, 1)) {
                    break
                }
                /* PENDING_INTERRUPT */ 3, /* INTERRUPTING */ 4, /* INTERRUPTED */ 5 -> break
                else -> invalidState(oldState)
            }
        }
    }

    private fun invalidState(state: Int): Nothing = throw IllegalStateException("Illegal state: $state")

    private fun enterRead(interruptible: Boolean) {
        while (true) {
            when (val oldState = state.get()) {
                /* NON_INTERRUPTIBLE */ 1, /* INTERRUPTIBLE */ 0 -> if (state.compareAndSet(oldState, (if (interruptible) 1 else 0) xor 1)) {
                    break
                }
                /* PENDING_INTERRUPT */ 3 -> if (state.compareAndSet(oldState, 4)) {
                    thread.interrupt()
                    state.set(5)
                    break
                }
                // Another thread is interrupting; wait until it is done.
                /* INTERRUPTING */ 4 -> {}
                /* INTERRUPTED */ 5 -> {
                    // Clears the thread's interrupt flag while the state stays INTERRUPTED, so
                    // later reads do not see the same interrupt again.
                    Thread.interrupted()
                    break
                }
                else -> invalidState(oldState)
            }
        }
    }

    /**
     * Moves to RESUMED so a later cancel is a no-op. Throws from INTERRUPTIBLE or RESUMED.
     */
    fun resume() {
        while (true) {
            when (val oldState = state.get()) {
                /* NON_INTERRUPTIBLE */ 1, /* PENDING_INTERRUPT */ 3 -> if (state.compareAndSet(oldState, 2)) {
                    break
                }
                /* INTERRUPTING */ 4 -> {}
                /* INTERRUPTED */ 5 -> {
                    Thread.interrupted()
                    break
                }
                else -> invalidState(oldState)
            }
        }
    }

    fun cancel(cause: Throwable?) {
        while (true) {
            when (val oldState = state.get()) {
                /* NON_INTERRUPTIBLE */ 1 -> if (state.compareAndSet(oldState, 3)) {
                    break
                }
                /* RESUMED */ 2, /* PENDING_INTERRUPT */ 3, /* INTERRUPTING */ 4, /* INTERRUPTED */ 5 -> break
                /* INTERRUPTIBLE */ 0 -> if (state.compareAndSet(oldState, 4)) {
                    thread.interrupt()
                    state.set(5)
                    break
                }
                else -> invalidState(oldState)
            }
        }
    }

    override fun invoke(cause: Throwable?) = cancel(cause)

    override fun read(sink: Buffer, byteCount: Long): Long {
        return try {
            enterRead(true)
            super.read(sink, byteCount)
        } finally {
            enterRead(false)
        }
    }
}
