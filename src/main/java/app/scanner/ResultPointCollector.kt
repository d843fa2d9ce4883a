/*
 * Receives each candidate point ZXing reports while decoding and adds it to the viewfinder's point
 * list. It locks on that list and trims it once it grows past 20.
 */
package app.scanner

import com.google.zxing.ResultPoint
import com.google.zxing.ResultPointCallback
import databinding.ScanBinding

class ResultPointCollector(private val scanFragment: ScanFragment) : ResultPointCallback {

    override fun foundPossibleResultPoint(point: ResultPoint) {
        val viewfinder = (scanFragment.getBinding() as ScanBinding).viewfinder
        val points = viewfinder.points
        synchronized(points) {
            points.add(point)
            val size = points.size
            // Keep only the most recent candidate points
            if (size > 20) {
                // For example, at 21 points the oldest 11 are cleared, leaving the newest 10.
                points.subList(0, size - 10).clear()
            }
        }
    }
}
