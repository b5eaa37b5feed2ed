package app.result

import java.util.Date

/**
 * An audio as the lists show it. The properties read the methods, which never return null.
 */
interface AudioItem {
    fun title(): String
    fun brief(): String
    fun audio(): String
    fun image(): String
    fun data(): Date

    val title: String get() = title()
    val audio: String get() = audio()
    val image: String get() = image()
    val data: Date get() = data()
}
