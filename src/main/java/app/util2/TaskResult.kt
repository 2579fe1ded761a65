/*
 * Bridges Play Services Tasks into coroutines as ApiResult values and adds accessors for
 * inspecting them. awaitTask suspends until the Task completes and resumes with Success or
 * Failure, so task failures come back as values and are not thrown.
 */
package app.util2

import com.google.android.gms.tasks.Task
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

suspend fun <T> Task<T>.awaitTask(): ApiResult<T> = suspendCancellableCoroutine { continuation ->
    addOnSuccessListener { result ->
        continuation.resume(ApiResult.Success(result))
    }.addOnFailureListener { exception ->
        continuation.resume(ApiResult.Failure(exception))
    }
}

/**
 * True only for a Failure whose exception is a UserRecoverableAuthIOException.
 */
fun <T> ApiResult<T>.isUserRecoverable(): Boolean =
    (this as? ApiResult.Failure<T>)?.e is UserRecoverableAuthIOException

/**
 * Precondition: the result is a Success, otherwise the cast throws ClassCastException.
 */
val <T> ApiResult<T>.requireData: T
    get() = (this as ApiResult.Success).data

/**
 * A Success has no exception, so a new NullPointerException is returned here, not thrown.
 */
val <T> ApiResult<T>.exceptionOrFallback: Exception
    get() = (this as? ApiResult.Failure)?.e ?: NullPointerException("Something went wrong")

val <T> ApiResult<T>.isSuccess: Boolean
    get() = this is ApiResult.Success

val <T> ApiResult<T>.getUserRecoverableException: UserRecoverableAuthIOException
    get() = (this as ApiResult.Failure).e as UserRecoverableAuthIOException

// the forms the callers also use
@JvmName("awaitTaskResult")
suspend fun <T> awaitTask(task: Task<T>): ApiResult<T> = task.awaitTask()

@JvmName("isSuccessResult")
fun <T> ApiResult<T>.isSuccess(): Boolean = isSuccess

@JvmName("requireDataResult")
fun <T> ApiResult<T>.requireData(): T = requireData

@JvmName("userRecoverableException")
fun <T> ApiResult<T>.getUserRecoverableException(): UserRecoverableAuthIOException = getUserRecoverableException
