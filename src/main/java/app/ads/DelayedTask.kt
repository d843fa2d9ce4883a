package app.ads

import app.camera.ProgressCallback
import app.camera.ResultCallback

/**
 * The meaning of value depends on mode: a retry count, or a progress or result value.
 */
class DelayedTask(val value: Int, val mode: Int, val target: Any) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val manager = target as AdsManager
                // Passing value + 1 makes each retry raise the count, and RewardedLoadListener
                // stops retrying once it reaches 3.
                manager.loadRewarded(value + 1)
            }

            2 -> (target as ProgressCallback).onProgress(value)

            3 -> (target as ResultCallback).onResult(value)
        }
    }
}
