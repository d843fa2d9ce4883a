/*
 * A back hook; CallbackDispatcher in mode 2 calls onBack on it.
 */
package app.host

interface BackNavigable {
    fun onBack()
}
