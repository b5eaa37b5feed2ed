/*
 * Removes every double-quote character, so the text "x" becomes x.
 */
package app.util

fun String.quoted(): String {
    return replace("\"", "")
}
