/*
 * A progress sink; DelayedTask in mode 2 passes its value here.
 */
package app.camera

interface ProgressCallback {
    fun onProgress(value: Int)
}
