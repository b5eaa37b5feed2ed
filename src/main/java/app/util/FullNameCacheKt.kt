/*
 * Memoizes KClass-to-Java-name lookups in a concurrent map; getFullName reads the cache and calls
 * saveCache on a miss.
 */
package app.util

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

// Cache of fully-qualified class names per KClass.
private val fullNameCache = ConcurrentHashMap<KClass<*>, String>()

fun KClass<*>.getFullName(): String =
    fullNameCache[this] ?: saveCache()

/**
 * Stores unconditionally, so racing misses just write the same name twice.
 */
fun KClass<*>.saveCache(): String {
    val name = this.java.name
    fullNameCache[this] = name
    return name
}
