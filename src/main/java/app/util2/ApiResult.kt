/*
 * Outcome holder: Success carries the data, Failure carries the exception.
 */
package app.util2

sealed class ApiResult<T> {
    data class Success<T>(val data: T) : ApiResult<T>()
    data class Failure<T>(val e: Exception) : ApiResult<T>()
}
