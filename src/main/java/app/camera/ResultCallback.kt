/*
 * A result sink; DelayedTask in mode 3 passes its value here.
 */
package app.camera

interface ResultCallback {
    fun onResult(value: Int)
}
