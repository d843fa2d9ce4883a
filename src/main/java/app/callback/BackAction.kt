/*
 * A one-method back callback; CallbackDispatcher in mode 0 calls handleBack.
 */
package app.callback

interface BackAction {
    fun handleBack()
}
