/*
 * Exception that keeps a message and passes parent on as cause.
 */
package app.exceptions

class WrappedException(msg: String, parent: Exception) : Exception(msg, parent)
