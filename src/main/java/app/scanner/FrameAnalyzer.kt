package app.scanner

import android.graphics.Bitmap
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

/**
 * Decodes each camera frame's luminance (Y) plane with the fragment's decoder. A decoded Result
 * goes to callback with a thumbnail of the frame; a frame with no code waits for the next one.
 */
class FrameAnalyzer(private val fragment: ScanFragment, private val callback: (Result, Bitmap) -> Unit) :
    ImageAnalysis.Analyzer {
    override fun analyze(image: ImageProxy) {
        val plane = image.planes[0]
        val data = ByteArray(plane.buffer.remaining())
        plane.buffer.get(data)
        val source = PlanarYUVLuminanceSource(
            data, plane.rowStride, image.height, 0, 0, image.width, image.height, false
        )
        try {
            val result = fragment.decoder.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            val thumbnail = Bitmap.createBitmap(
                source.renderThumbnail(), source.thumbnailWidth, source.thumbnailHeight, Bitmap.Config.ARGB_8888
            )
            callback(result, thumbnail)
        } catch (e: NotFoundException) {
            // No code in this frame
        } finally {
            fragment.decoder.reset()
            image.close()
        }
    }
}
