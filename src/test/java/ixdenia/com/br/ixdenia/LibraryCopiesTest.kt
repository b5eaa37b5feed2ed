/*
 * Checks three small helpers from the app's own library code under Robolectric. The helpers are
 * the full name of a nested class, the equality, hash and text form of the app's IntRange, and
 * starting a suspend lambda undispatched so that its outcome goes to a completion. Each test calls
 * the helper directly and compares the result with fixed values.
 */
package ixdenia.com.br.ixdenia

import app.coroutine.startCoroutineUndispatched
import app.util.getFullName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import app.range.IntRange as CopiedIntRange

@RunWith(RobolectricTestRunner::class)
class LibraryCopiesTest : AppTest() {

    class Outer {
        class Inner
    }

    @Test
    fun fullNameIsTheBinaryNameOfANestedClass() {
        // The expected text uses '$' between nesting levels, so getFullName must return the JVM
        // binary name rather than the dotted Kotlin qualified name.
        assertEquals("ixdenia.com.br.ixdenia.LibraryCopiesTest\$Outer\$Inner", Outer.Inner::class.getFullName())
    }

    @Test
    fun emptyRangesAreEqualWhateverTheirBounds() {
        // Both ranges are empty because first is greater than last, and the assertion requires all
        // empty ranges to compare equal whatever their bounds.
        assertEquals(CopiedIntRange(5, 1), CopiedIntRange(1, 0))
        // 9..2 is empty, so its hash is expected to be the fixed value -1.
        assertEquals(-1, CopiedIntRange(9, 2).hashCode())
        assertNotEquals(CopiedIntRange(1, 3), CopiedIntRange(1, 4))
        assertEquals("1..3", CopiedIntRange(1, 3).toString())
    }

    @Test
    fun undispatchedStartHandsAValueOrAnEarlyThrowToTheCompletion() {
        var outcome: Result<Int>? = null
        // The completion stores whatever Result it is resumed with, so outcome shows what the
        // start delivered.
        val completion = Continuation<Int>(EmptyCoroutineContext) { outcome = it }
        val double: suspend (Int) -> Int = { it * 2 }
        double.startCoroutineUndispatched(21, completion)
        // outcome is read right after the call with no waiting, so the lambda must run to its end
        // on the calling thread.
        assertEquals(42, outcome!!.getOrThrow())
        val failing: suspend (Int) -> Int = { throw IllegalStateException("cedo") }
        // The throw happens before any suspension, and the test expects it as a failed Result in
        // the completion rather than thrown out of the call.
        failing.startCoroutineUndispatched(1, completion)
        assertEquals("cedo", outcome!!.exceptionOrNull()!!.message)
    }
}
