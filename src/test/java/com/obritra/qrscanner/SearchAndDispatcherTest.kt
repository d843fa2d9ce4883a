/*
 * Plain JVM tests of SearchUtils' int and long binary searches and of the Dispatcher base class:
 * its context-key lookup and removal, its naming, its dispatch-needed flag and its yield path.
 * QueueDispatcher records blocks instead of running them, so a test can see what dispatch
 * received.
 */
package com.obritra.qrscanner

import app.util.SearchUtils
import coroutines.Dispatcher
import coroutines.DispatcherCast
import coroutines.DispatcherKey
import coroutines.UnconfinedDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchAndDispatcherTest {
    @Test
    fun binarySearchesGiveTheIndexOrTheComplementOfTheInsertionPoint() {
        // The trailing 0 breaks the order, yet the expected values hold when only the first four
        // are searched; a miss gives -(insertion point) - 1, e.g. 5 goes before index 2, so -3.
        val ints = intArrayOf(1, 3, 7, 9, 0)
        assertEquals(2, SearchUtils.binarySearchInt(4, 7, ints))
        assertEquals(-3, SearchUtils.binarySearchInt(4, 5, ints))
        assertEquals(-5, SearchUtils.binarySearchInt(4, 10, ints))
        val longs = longArrayOf(-5, 2, 8, Long.MAX_VALUE)
        // The long variant takes the array first; Long.MAX_VALUE is found at 3, and -6 would
        // insert at 0, giving -1.
        assertEquals(3, SearchUtils.binarySearchLong(longs, 4, Long.MAX_VALUE))
        assertEquals(-1, SearchUtils.binarySearchLong(longs, 4, -6))
        assertEquals(-3, SearchUtils.binarySearchLong(longs, 4, 3))
    }

    private class QueueDispatcher : Dispatcher() {
        val queued = mutableListOf<Runnable>()
        /**
         * Returns the continuation as is, so nothing is intercepted.
         */
        override fun <T> interceptContinuation(continuation: Continuation<T>) = continuation
        override fun dispatch(context: CoroutineContext, block: Runnable) {
            queued += block
        }
    }

    /** A sub-key of the dispatchers' key that takes only the unconfined dispatcher. */
    private object UnconfinedKey : DispatcherKey(ContinuationInterceptor, { it as? UnconfinedDispatcher })

    /**
     * A key unrelated to ContinuationInterceptor, so lookups and removals by it find nothing.
     */
    private object OtherKey : CoroutineContext.Key<Dispatcher>

    @Test
    fun dispatcherKeysResolveOnlyTheInterceptorAndTheSubKeysThatAcceptIt() {
        val dispatcher = QueueDispatcher()
        assertSame(dispatcher, dispatcher[ContinuationInterceptor])
        assertSame(dispatcher, dispatcher[Dispatcher.Key])
        assertSame(EmptyCoroutineContext, dispatcher.minusKey(ContinuationInterceptor))
        assertSame(EmptyCoroutineContext, dispatcher.minusKey(Dispatcher.Key))

        // The sub-key's cast rejects a QueueDispatcher, so get yields null and minusKey leaves the
        // context unchanged.
        assertNull(dispatcher[UnconfinedKey])
        assertSame(dispatcher, dispatcher.minusKey(UnconfinedKey))
        assertSame(UnconfinedDispatcher, UnconfinedDispatcher[UnconfinedKey])
        assertSame(EmptyCoroutineContext, UnconfinedDispatcher.minusKey(UnconfinedKey))

        val unrelated = DispatcherKey(OtherKey, DispatcherCast)
        assertNull(dispatcher[unrelated])
        assertSame(dispatcher, dispatcher.minusKey(unrelated))
        assertNull(dispatcher[OtherKey])
        assertSame(dispatcher, dispatcher.minusKey(OtherKey))
    }

    @Test
    fun dispatchersNameThemselvesAndDispatchUnlessUnconfined() {
        val dispatcher = QueueDispatcher()
        // The simple class name, then @, then the hex identity hash.
        assertEquals("QueueDispatcher@" + Integer.toHexString(System.identityHashCode(dispatcher)), dispatcher.toString())
        assertTrue(dispatcher.isDispatchNeeded())
        assertFalse(UnconfinedDispatcher.isDispatchNeeded())
        val block = Runnable {}
        // dispatchYield ends in dispatch, so the block is queued, not run.
        dispatcher.dispatchYield(EmptyCoroutineContext, block)
        assertEquals(listOf(block), dispatcher.queued)
        var ran = false
        // The unconfined dispatcher runs the block before dispatch returns.
        UnconfinedDispatcher.dispatch(EmptyCoroutineContext) { ran = true }
        assertTrue(ran)
    }
}
