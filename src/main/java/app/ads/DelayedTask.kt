package app.ads

import android.view.View
import app.camera.ProgressCallback
import app.camera.Releasable
import app.camera.ResultCallback
import com.google.android.material.sidesheet.SideSheetBehavior
import java.util.LinkedHashSet
import q.c0_2

/**
 * The meaning of value depends on mode: a retry count, an argument for y, a progress or result
 * value, or a camera state.
 */
class DelayedTask(val value: Int, val mode: Int, val target: Any) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val manager = target as QrEncoder
                // Passing value + 1 makes each retry raise the count, and RewardedLoadListener
                // stops retrying once it reaches 3.
                manager.loadRewarded(value + 1)
            }

            1 -> {
                val behavior = target as SideSheetBehavior<View>
                val trackedView = behavior.p.get() as View?
                if (trackedView != null) {
                    behavior.y(
                        trackedView,
                        value,
                        false
                    )
                }
            }

            2 -> (target as ProgressCallback).onProgress(value)

            3 -> (target as ResultCallback).onResult(value)

            else -> {

                val sessions = target as LinkedHashSet<c0_2>
                val newState = value
                // State 5 is a camera device error: release the surfaces of every open session
                if (newState == 5) {
                    for (session in sessions) {
                        // The check and the release run under the same lock, so p cannot change
                        // between them.
                        synchronized(session.o) {
                            if (session.m() && session.p != null) {
                                session.l(
                                    "Close DeferrableSurfaces for CameraDevice error."
                                )
                                val it = session.p.iterator()
                                while (it.hasNext()) {
                                    // Every element of p must be Releasable, or the cast throws
                                    // partway through.
                                    val surface = it.next() as Releasable
                                    surface.release()
                                }
                            }
                        }
                    }
                }
            }

        }
    }
}
