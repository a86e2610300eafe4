package app.coroutine;

import b5.o_2;
import b5.p_2;
import b5.w_2;

import i5.l_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.internal.DispatchedContinuationKt;

/**
 * Helpers that start or resume a coroutine through its interceptor; a failure during start is
 * reported to the completion.
 */
public final class CoroutineStartKt {

    // Resumes the completion with the failure, then rethrows it unchecked.
    private static final void resumeWithFailure(Continuation<?> completion, Throwable failure) {
        try {
            o_2.a_2 companion = o_2.a;
            completion.resumeWith(o_2.b(p_2.a(failure)));
            // Thrown inside try so the catch can rethrow it unchecked; if resumeWith itself
            // throws, that exception is rethrown instead.
            throw failure;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static final <R, T> void startCoroutineCancellable(i5.p_2<? super R, ? super Continuation<? super T>, ? extends Object> startCoroutineCancellable, R receiver, Continuation<? super T> completion, l_2<? super Throwable, w_2> onCancellation) {
        try {
            // Creates the coroutine without running it, wraps it with the context interceptor,
            // then resumes it to begin execution.
            Continuation k = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(startCoroutineCancellable, receiver, completion));
            o_2.a_2 companion = o_2.a;
            DispatchedContinuationKt.resumeCancellableWith(k, o_2.b(w_2.a), onCancellation);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static final void resumeCancellable(Continuation<? super w_2> $this$resumeCancellable, Continuation<?> completion) {
        try {
            Continuation k = IntrinsicsKt.intercepted($this$resumeCancellable);
            o_2.a_2 companion = o_2.a;
            DispatchedContinuationKt.resumeCancellableWith$default(k, o_2.b(w_2.a), null, 2, null);
        } catch (Throwable th) {
            resumeWithFailure(completion, th);
        }
    }

    public static void startCoroutineCancellable$default(i5.p_2 block, Object receiver, Continuation completion, l_2 onCancellation, int mask, Object handler) {
        // Bit 4 in mask means onCancellation was not supplied, so it becomes null; handler is
        // ignored.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }
        startCoroutineCancellable(block, receiver, completion, onCancellation);
    }

    // Throws any Throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable passes through as-is; the return type lets callers
        // write throw rethrow(...).
        throw (T) thrown;
    }
}
