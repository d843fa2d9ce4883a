package coroutines

import kotlin.coroutines.CoroutineContext

/** A key under baseKey whose element is the Dispatcher that cast accepts. */
open class DispatcherKey(
    val baseKey: CoroutineContext.Key<*>,
    private val cast: (CoroutineContext.Element) -> Dispatcher?
) : CoroutineContext.Key<Dispatcher> {
    fun safeCast(element: CoroutineContext.Element): Dispatcher? = cast(element)
}

object DispatcherCast : (CoroutineContext.Element) -> Dispatcher? {
    override fun invoke(element: CoroutineContext.Element): Dispatcher? = element as? Dispatcher
}

/** The identity hash code in hex. */
val Any.hexAddress: String
    get() = Integer.toHexString(System.identityHashCode(this))
