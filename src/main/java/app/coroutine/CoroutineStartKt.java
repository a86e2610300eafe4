/*
 * Starts coroutines in a cancellable way. A block and its receiver are turned into a coroutine
 * bound to the completion, passed through the context's interceptor, and resumed with Unit through
 * resumeCancellableWith. If creating or starting throws, the failure is first delivered to the
 * completion as a failed Result and then rethrown without a checked-exception declaration. A
 * mask-based overload supplies a null cancellation callback when that argument is left out.
 */
package app.coroutine;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

public final class CoroutineStartKt {

    // Resumes the completion with the failure, then rethrows it unchecked.
    private static final void resumeWithFailure(Continuation<?> completion, Throwable failure) {
        try {
            Result.Companion companion = Result.Companion;
            completion.resumeWith(ResultKt.createFailure(failure));
            // This throw is caught right below and passed through rethrow, so even a checked
            // Throwable leaves the method without a throws clause.
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates the coroutine, intercepts it so it runs on the dispatcher from the completion's
     * context, and resumes it with Unit; onCancellation is handed to resumeCancellableWith.
     */
    public static final <R, T> void startCoroutineCancellable(Function2<? super R, ? super Continuation<? super T>, ? extends Object> startCoroutineCancellable, R receiver, Continuation<? super T> completion, Function1<? super Throwable, Unit> onCancellation) {
        try {
            Continuation k = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(startCoroutineCancellable, receiver, completion));
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(k, Unit.INSTANCE, onCancellation);
        } catch (Throwable th) {
            // Any failure while creating, intercepting or dispatching ends up in the completion
            // before being rethrown.
            resumeWithFailure(completion, th);
        }
    }

    /**
     * Intercepts an existing continuation and resumes it cancellably with Unit, with no
     * cancellation callback; failures go to the separate completion.
     */
    public static final void resumeCancellable(Continuation<? super Unit> $this$resumeCancellable, Continuation<?> completion) {
        try {
            Continuation k = IntrinsicsKt.intercepted($this$resumeCancellable);
            Result.Companion companion = Result.Companion;
            DispatchedContinuationKt.resumeCancellableWith(k, Unit.INSTANCE, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static void startCoroutineCancellable$default(Function2 block, Object receiver, Continuation completion, Function1 onCancellation, int mask, Object handler) {
        // Bit 4 of the mask marks onCancellation as omitted, so null replaces it.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    // Throws any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original Throwable is thrown as it is;
        // the RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
