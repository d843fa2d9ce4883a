package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** Runs each block at once in the calling thread, so no dispatch is needed. */
object UnconfinedDispatcher : Dispatcher() {
    override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> = continuation

    override fun dispatch(context: CoroutineContext, block: Runnable) = block.run()
}
