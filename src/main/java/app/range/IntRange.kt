/*
 * Defines an inclusive Int range with step 1 on top of IntProgression, adding start and
 * endInclusive accessors plus value-based equality, hashing and text form.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.range

class IntRange(startValue: Int, endValue: Int) : IntProgression(startValue, endValue, 1) {

    val start: Int
        get() = first

    val endInclusive: Int
        get() = last

    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean {
        // All empty ranges are equal whatever their bounds, so IntRange(1, 0) equals IntRange(5,
        // 2); otherwise both ends must match.
        return other is IntRange && (isEmpty() && other.isEmpty() || first == other.first && last == other.last)
    }

    override fun hashCode(): Int {
        // Empty ranges share -1 to stay consistent with equals; for 2..5 the hash is 31*2+5 = 67.
        return if (isEmpty()) -1 else 31 * first + last
    }

    override fun toString(): String = "$first..$last"

    companion object {

        /** An empty range of values of type Int. */
        val empty: IntRange = IntRange(1, 0)
    }
}
