/*
 * Exposes ThreadLocalRandom as a Kotlin Random by subclassing the library's internal platform
 * wrapper, which is why the visibility checks are suppressed.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

class ThreadLocalRandomSource : AbstractPlatformRandom() {
    /**
     * Read on each access, so each calling thread uses its own generator.
     */
    override val impl: Random
        get() = ThreadLocalRandom.current()
}
