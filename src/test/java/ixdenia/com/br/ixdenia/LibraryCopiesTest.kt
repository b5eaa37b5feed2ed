package ixdenia.com.br.ixdenia

import android.util.Log
import app.coroutine.startCoroutineUndispatched
import app.util.getFullName
import branoro.AndroidLogger
import ixdenia.com.br.ixdenia.main.activity.MainActivity
import ixdenia.com.br.ixdenia.main.viewmodel.ViewModelMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.logger.Level
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import alraro.getViewModel as ownerViewModel
import app.range.IntRange as CopiedIntRange

@RunWith(RobolectricTestRunner::class)
class LibraryCopiesTest : AppTest() {

    @Test
    fun viewModelsResolveThroughTheCopiedKoinCalls() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val viewModel = activity.ownerViewModel(ViewModelMain::class, null, null)
        assertSame(viewModel, activity.ownerViewModel(ViewModelMain::class, null, null))
    }

    @Test
    fun theAppsLoggerShowsOnlyMessagesAtOrAboveItsLevel() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val logger = KoinContextHandler.get()._logger
        assertTrue(logger is AndroidLogger)
        ShadowLog.clear()
        val info = AndroidLogger(Level.INFO)
        info.log(Level.DEBUG, "depurar")
        info.log(Level.INFO, "informar")
        info.log(Level.ERROR, "falhar")
        assertEquals(listOf(Log.INFO to "informar", Log.ERROR to "falhar"),
            ShadowLog.getLogsForTag("[Koin]").map { it.type to it.msg })
    }

    class Outer {
        class Inner
    }

    @Test
    fun fullNameIsTheBinaryNameOfANestedClass() {
        assertEquals("ixdenia.com.br.ixdenia.LibraryCopiesTest\$Outer\$Inner", Outer.Inner::class.getFullName())
    }

    @Test
    fun emptyRangesAreEqualWhateverTheirBounds() {
        assertEquals(CopiedIntRange(5, 1), CopiedIntRange(1, 0))
        assertEquals(-1, CopiedIntRange(9, 2).hashCode())
        assertNotEquals(CopiedIntRange(1, 3), CopiedIntRange(1, 4))
        assertEquals("1..3", CopiedIntRange(1, 3).toString())
    }

    @Test
    fun undispatchedStartHandsAValueOrAnEarlyThrowToTheCompletion() {
        var outcome: Result<Int>? = null
        val completion = Continuation<Int>(EmptyCoroutineContext) { outcome = it }
        val double: suspend (Int) -> Int = { it * 2 }
        double.startCoroutineUndispatched(21, completion)
        assertEquals(42, outcome!!.getOrThrow())
        val failing: suspend (Int) -> Int = { throw IllegalStateException("cedo") }
        failing.startCoroutineUndispatched(1, completion)
        assertEquals("cedo", outcome!!.exceptionOrNull()!!.message)
    }
}
