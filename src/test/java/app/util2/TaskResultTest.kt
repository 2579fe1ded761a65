/*
 * Checks that awaitTask turns a Play Services Task into an ApiResult: success with its data, a
 * user-recoverable auth failure whose intent is kept, or a plain failure with its exception.
 */
package app.util2

import android.content.Intent
import android.os.Looper
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class TaskResultTest {
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun <T> await(task: Task<T>): ApiResult<T> {
        val result = CoroutineScope(Dispatchers.Unconfined).async { awaitTask(task) }
        shadowOf(Looper.getMainLooper()).idle()
        return result.getCompleted()
    }

    @Test
    fun tasksBecomeSuccessOrFailure() {
        val success = await(Tasks.forResult("backup.db"))
        assertTrue(success.isSuccess())
        assertEquals("backup.db", success.requireData())

        // The auth IO exception wraps a recoverable exception whose intent has action x.
        val recoverable = UserRecoverableAuthIOException(UserRecoverableAuthException("sign in", Intent("x")))
        val needsUser = await(Tasks.forException<String>(recoverable))
        assertFalse(needsUser.isSuccess)
        assertTrue(needsUser.isUserRecoverable())
        // The recoverable exception's intent keeps action x.
        assertEquals("x", needsUser.getUserRecoverableException().intent?.action)

        val failed = await(Tasks.forException<String>(IOException("offline")))
        assertFalse(failed.isUserRecoverable())
        // A plain IOException is not recoverable, and exceptionOrFallback returns it.
        assertEquals("offline", failed.exceptionOrFallback.message)
    }
}
