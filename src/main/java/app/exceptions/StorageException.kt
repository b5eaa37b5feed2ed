/*
 * Exception subclass that stores only a message and no cause.
 */
package app.exceptions

class StorageException(msg: String) : Exception(msg)
