/*
 * Starts a suspend lambda that takes a receiver straight away on the calling thread, without a
 * dispatcher, and runs a block inside a ScopeCoroutine. Both functions call the lambda as a plain
 * two-argument function with the continuation added last, which is how Kotlin compiles suspend
 * lambdas. A return of COROUTINE_SUSPENDED means the result will arrive later through that
 * continuation. The file-level suppressions allow these calls into kotlinx internals.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverFromStackFrame
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Starts undispatched coroutine.
 */
public fun <R, T> (suspend (R) -> T).startCoroutineUndispatched(
    receiver: R,
    completion: Continuation<T>
) {
    // The wrapped continuation from the probe, not completion itself, receives every result below.
    val actual = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Thread-local context elements stay installed only for the synchronous part. The finally
        // block restores them even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            @Suppress("UNCHECKED_CAST")
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, actual)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A synchronous throw goes to the continuation as a failure and is not rethrown to the
        // caller.
        actual.resumeWith(Result.failure(e))
        return
    }

    // A block that suspended resumes actual on its own later, so only an immediate value is
    // delivered here.
    if (result !== COROUTINE_SUSPENDED) {
        @Suppress("UNCHECKED_CAST")
        actual.resumeWith(Result.success(result as T))
    }
}

// runs the block in the scope
public fun <T, R> ScopeCoroutine<T>.runInScopeOrReturn(
    receiver: R,
    block: suspend (R) -> T
): Any? {
    // The scope is attached to its parent job before the block runs.
    initParentJob()
    val result = try {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
    } catch (e: Throwable) {
        // Turning the throw into a completion state sends it through makeCompletingOnce like any
        // other result.
        CompletedExceptionally(e)
    }
    if (result !== COROUTINE_SUSPENDED) {
        val state = makeCompletingOnce(result)
        // While children are still running the caller gets the suspension marker, and the final
        // result comes later through uCont.
        if (state !== COMPLETING_WAITING_CHILDREN) {
            if (state is CompletedExceptionally) {
                val cause = state.cause
                val continuation = uCont
                // When stack trace recovery is on, the cause is rebuilt with the caller's frame
                // attached.
                throw if (RECOVER_STACK_TRACES && continuation is CoroutineStackFrame) recoverFromStackFrame(cause, continuation) else cause
            }
            // unboxState unwraps the internal state into the plain result value.
            return state.unboxState()
        }
    }
    return COROUTINE_SUSPENDED
}
