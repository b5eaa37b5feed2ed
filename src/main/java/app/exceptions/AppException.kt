/*
 * Exception subclass that carries only a message and no cause.
 */
package app.exceptions

class AppException(msg: String) : Exception(msg)
