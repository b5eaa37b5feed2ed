/*
 * Models an outcome as a success with a value, a failure holding a nullable exception, or a
 * Boolean flag.
 */
package app.result

sealed class Result<T> {
    class Success<T>(val value: T) : Result<T>()
    class Failure<T>(private val exception: Exception?) : Result<T>()
    class Flag<T>(val value: Boolean) : Result<T>()
}
