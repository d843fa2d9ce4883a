/*
 * Makes an abstract coroutine dispatcher that sits in a context under the ContinuationInterceptor
 * key. get and minusKey answer both that key and DispatcherKey sub-keys, using safeCast to check
 * the type. Subclasses supply dispatch, and dispatchYield falls back to it.
 */
package coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

abstract class Dispatcher : AbstractCoroutineContextElement(ContinuationInterceptor), ContinuationInterceptor {
	companion object Key : DispatcherKey (ContinuationInterceptor, DispatcherCast)

	final override fun <E: CoroutineContext.Element> get(key: CoroutineContext.Key <E> ): E?
		= if (key is DispatcherKey )
			/**
			 * A DispatcherKey matches when it is this element's key or has it as baseKey; safeCast
			 * may still return null.
			 */
			if (key === this.key || key.baseKey === this.key)
				@Suppress ("UNCHECKED_CAST")
				(key.safeCast (this ) as E?)
			else null
		else if (ContinuationInterceptor === key)
			@Suppress ("UNCHECKED_CAST")
			(this as E)
		else
			null

	final override fun minusKey (key: CoroutineContext.Key <*> ): CoroutineContext
		= if (key is DispatcherKey )
			when {
				// Removal happens only when the key matches and safeCast accepts this; otherwise
				// the context is returned unchanged.
				key !== this.key && key.baseKey !== this.key
					-> this
				key.safeCast (this ) == null
					-> this
				else -> EmptyCoroutineContext
			}
		else if (ContinuationInterceptor === key) EmptyCoroutineContext else this

	override fun toString() = "${this::class.java.simpleName}@$hexAddress"

	/**
	 * False only for UnconfinedDispatcher instances.
	 */
	open fun isDispatchNeeded () = this !is UnconfinedDispatcher

	abstract fun dispatch (context: CoroutineContext, block: Runnable )

	open fun dispatchYield (context: CoroutineContext, block: Runnable )
		= this .dispatch (context = context, block = block )

}
