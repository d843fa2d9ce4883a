/*
 * Drives scanning end to end under Robolectric. Camera frames built from ZXing matrices go
 * straight into the scan fragment's analyzer, and picked images come back through pick. Results
 * land in the ResultDialog sheet, whose text, type, format, metadata and buttons are checked. Each
 * test gets a fresh MainActivity from the field initializer and calls idle so that posted
 * main-looper work runs before it asserts.
 */
package com.obritra.qrscanner

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.Rect
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.preference.PreferenceManager
import app.ads.ResultDialogLambda
import app.scanner.ResultFragment
import app.scanner.ScanFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import com.obritra.qrscanner.activity.MainActivity
import com.obritra.qrscanner.view.ViewfinderView
import databinding.ResultBinding
import databinding.ScanBinding
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** A camera frame: the Y plane of the image, each row padded as camera buffers are. */
    private class Frame(private val luminance: ByteArray, private val size: Int) : ImageProxy {
        // Set by close, so a test can check that the analyzer released the frame.
        var closed = false
        override fun close() { closed = true }
        override fun getCropRect() = Rect(0, 0, size, size)
        override fun setCropRect(rect: Rect?) {}
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getHeight() = size
        override fun getWidth() = size
        override fun getImageInfo(): ImageInfo = throw UnsupportedOperationException()
        override fun getImage() = null
        override fun getPlanes(): Array<ImageProxy.PlaneProxy> = arrayOf(object : ImageProxy.PlaneProxy {
            // Rows are 316 bytes apart while the image is 300 wide, so the analyzer has to step by
            // the row stride to read the code.
            override fun getRowStride() = size + 16
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
        })
    }

    /**
     * Y bytes are 0 on a dark module and -1 (0xFF, full brightness) elsewhere; a null text gives
     * an all-white frame with no code.
     */
    private fun frame(text: String?): Frame {
        val matrix = text?.let { qrMatrix(it) }
        // Index i maps to column i % 316 and row i / 316, e.g. i = 316 is column 0 of row 1;
        // columns 300 to 315 are padding and stay white.
        val data = ByteArray((300 + 16) * 300) { i ->
            val x = i % 316
            if (x < 300 && matrix != null && matrix.get(x, i / 316)) 0 else -1
        }
        return Frame(data, 300)
    }

    /**
     * Fails when no ResultDialog is shown, since the lookup then gives null.
     */
    private fun resultText() = ((activity.fragment("ResultDialog") as ResultFragment).getBinding() as ResultBinding).textView.text.toString()

    @Test
    fun cameraFramesDecodeIntoTheResultSheet() {
        // Granted up front so that the scan button opens the scanner instead of asking.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.scan_button)!!.performClick()
        idle()
        val scan = activity.fragment("ScanDialog") as ScanFragment
        // Reading analyzerCallback fails until the fragment has set it up, so this polls up to 200
        // times, sleeping 25 ms and draining the looper after each failure (about 5 s at most);
        // once a read succeeds, the remaining passes do nothing.
        repeat(200) { if (runCatching { scan.analyzerCallback }.isFailure) { Thread.sleep(25); idle() } }

        // A frame without a code must still be closed and must open no result.
        val empty = frame(null)
        scan.analyzerCallback.analyze(empty)
        assertTrue(empty.closed)
        assertNull(activity.fragment("ResultDialog"))

        val viewfinder = (scan.getBinding() as ScanBinding).viewfinder
        // Two decodes of the same code run before idle; the viewfinder already holds the found
        // points, and the later count expects only one sheet.
        scan.analyzerCallback.analyze(frame("camera scan"))
        scan.analyzerCallback.analyze(frame("camera scan")) // still in view before the sheet closes
        assertTrue(viewfinder.points.isNotEmpty())
        idle()
        assertEquals("camera scan", resultText())
        assertEquals(1, activity.supportFragmentManager.fragments.count { it.tag == "ResultDialog" })
        assertNull(activity.fragment("ScanDialog"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theViewfinderDrawsInTheSettingsColoursAndSizes() {
        // commit writes synchronously, so the view built next reads these values.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
            .putInt("pref_frame_color", Color.RED).putInt("pref_mask_color", Color.BLUE).putInt("pref_corner_width", 20).commit()
        val viewfinder = ViewfinderView(activity, null)
        viewfinder.layout(0, 0, 400, 400)
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        viewfinder.draw(Canvas(bitmap))
        // Expected: (5, 5) in blue with alpha 0x80, (41, 110) in the frame red, and a transparent
        // centre.
        assertEquals(0x800000FF.toInt(), bitmap.getPixel(5, 5))
        assertEquals(Color.RED, bitmap.getPixel(41, 110))
        assertEquals(0, bitmap.getPixel(200, 200))
    }

    @Test
    fun withoutPermissionTheScanAsksAndARefusalOffersToAskAgain() {
        activity.findViewById<View>(R.id.scan_button)!!.performClick()
        idle()
        // Without the permission, the click requests the camera with request code 10 and opens no
        // scanner.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(10, request.requestCode)
        assertNull(activity.fragment("ScanDialog"))

        // The refusal shows an AlertDialog, and its positive button asks again with the same code.
        activity.onRequestPermissionsResult(10, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // A new request object proves that a second request was made.
        assertNotSame(request, shadowOf(activity).lastRequestedPermission)
        assertEquals(10, shadowOf(activity).lastRequestedPermission.requestCode)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aPickedImageWithACodeOpensTheResultSheet() {
        activity.findViewById<View>(R.id.scan_image_button)!!.performClick()
        pick(activity, pngUri(activity, bitmapOf(qrMatrix("picked image"))))
        assertEquals("picked image", resultText())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun anImageWithNoCodeAFileThatIsNoImageOrNoPickShowsNothing() {
        activity.findViewById<View>(R.id.scan_image_button)!!.performClick()
        // Three picks give no result: a white PNG, a text file that does not decode as an image,
        // and a cancelled pick.
        pick(activity, pngUri(activity, bitmapOf(null)))
        activity.findViewById<View>(R.id.scan_image_button)!!.performClick()
        pick(activity, textUri(activity))
        activity.findViewById<View>(R.id.scan_image_button)!!.performClick()
        pick(activity, null)
        assertNull(activity.fragment("ResultDialog"))
    }

    private fun showResult(text: String): ResultBinding {
        // Carries an error-correction level and an orientation, yet the test expects only the
        // level in the metadata line.
        val result = Result(text, null, null, BarcodeFormat.QR_CODE)
        result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, "H")
        result.putMetadata(ResultMetadataType.ORIENTATION, 90)
        ResultDialogLambda(activity, 0).invoke(result, bitmapOf(null))
        idle()
        return (activity.fragment("ResultDialog") as ResultFragment).getBinding() as ResultBinding
    }

    @Test
    fun theResultSheetOpensCopiesAndSharesTheText() {
        val binding = showResult("https://example.org/a")
        assertEquals("https://example.org/a", binding.textView.text.toString())
        assertEquals("URI", binding.typeText.text.toString())
        assertEquals("QR_CODE", binding.formatText.text.toString())
        assertEquals("H", binding.metadataText.text.toString())

        binding.openButton.performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("https://example.org/a", open.dataString)

        binding.copyButton.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://example.org/a", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        binding.shareButton.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://example.org/a", shared.getStringExtra(Intent.EXTRA_TEXT))

        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves an intent; the test expects a toast rather than a crash.
        shadowOf(activity.application).checkActivities(true)
        binding.openButton.performClick()
        assertEquals("No app can open this", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTextResultLosesItsCarriageReturnsAndOffersNoOpen() {
        // CRLF becomes LF, plain text is typed TEXT, and the open button is hidden.
        val binding = showResult("first\r\nsecond")
        assertEquals("first\nsecond", binding.textView.text.toString())
        assertEquals("TEXT", binding.typeText.text.toString())
        assertEquals(View.GONE, binding.openButton.visibility)
    }
}
