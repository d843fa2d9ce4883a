/*
 * Scans codes with the back camera: CameraX shows a preview and feeds frames to a FrameAnalyzer on
 * one background thread. initViews sets the decode hints before the camera starts, including a
 * callback that streams candidate points to the viewfinder. The camera starts only when permission
 * is already granted; otherwise the fragment requests it and dismisses itself. The first decoded
 * result detaches the analyzer, releases the camera, goes to the host, and then closes the
 * fragment. Dismissal shuts down the analysis executor.
 */
package app.scanner

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.widget.LinearLayout
import android.widget.Toast
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import base.BaseFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.Result
import com.obritra.qrscanner.view.ViewfinderView
import databinding.ScanBinding
import app.ads.ResultDialogLambda
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview

class ScanFragment(private val host: ResultDialogLambda) : BaseFragment() {
    companion object {
        val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
    }

    /**
     * One thread means frames are analyzed one at a time; onDismiss shuts it down.
     */
    private val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
    /**
     * setHints in initViews configures it once, choosing the readers it tries from the
     * POSSIBLE_FORMATS hint.
     */
    val decoder = MultiFormatReader()
    /**
     * Flips to true on the first result and never back, so later decodes from this instance are
     * ignored.
     */
    private val started = java.util.concurrent.atomic.AtomicBoolean(false)
    private lateinit var hints: java.util.EnumMap<DecodeHintType, Any>
    lateinit var analyzerCallback: FrameAnalyzer

    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.scan, null, false)
        // Tracks the view being looked up so a missing one can be reported by name
        var id = R.id.preview
        val preview = ViewBindings.findChildViewById(view, R.id.preview) as PreviewView?
        if (preview != null) {
            id = R.id.viewfinder
            val viewfinder = ViewBindings.findChildViewById(view, R.id.viewfinder) as ViewfinderView?
            if (viewfinder != null) {
                return ScanBinding(
                    view as LinearLayout,
                    preview,
                    viewfinder
                )
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initViews() {
        val binding = getBinding() as ScanBinding
        val layoutParams = binding.root.layoutParams
        val activity = requireActivity()
        val height = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val metrics = activity.windowManager.currentWindowMetrics
            metrics.bounds.height()
        } else {
            val displayMetrics = android.util.DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }
        // Same three-fifths sizing as the result view: 2400 px gives 1440.
        layoutParams.height = (height / 5) * 3
        binding.root.layoutParams = layoutParams

        hints = java.util.EnumMap(DecodeHintType::class.java)
        hints[DecodeHintType.POSSIBLE_FORMATS] = listOf(
            BarcodeFormat.AZTEC,
            BarcodeFormat.CODABAR,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128,
            BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.EAN_8,
            BarcodeFormat.EAN_13,
            BarcodeFormat.ITF,
            BarcodeFormat.MAXICODE,
            BarcodeFormat.PDF_417,
            BarcodeFormat.QR_CODE,
            BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
            BarcodeFormat.UPC_EAN_EXTENSION
        )
        // TRY_HARDER spends more time on each frame in exchange for better detection.
        hints[DecodeHintType.TRY_HARDER] = true
        // Used to decode byte segments when the code itself names no character set.
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        // The decoder calls this collector on the analysis thread, and the collector pushes the
        // points into the viewfinder's list.
        hints[DecodeHintType.NEED_RESULT_POINT_CALLBACK] = ResultPointCollector(this)
        decoder.setHints(hints)

        // The array holds only the camera permission, so checking index 0 covers all of it.
        if (ActivityCompat.checkSelfPermission(activity, CAMERA_PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            val cameraProviderFuture = ProcessCameraProvider.getInstance(activity)
            // The listener runs on the main thread once the provider is ready, so get() returns
            // without blocking.
            cameraProviderFuture.addListener({ startCamera(cameraProviderFuture.get()) }, activity.mainExecutor)
        } else {
            // The permission answer goes to the activity under request code 10. Because the
            // fragment dismisses right away, granting does not start scanning in this instance.
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, 10)
            dismiss()
        }
    }

    fun startCamera(cameraProvider: ProcessCameraProvider) {
        try {
            // Removes use cases bound earlier so the new binding does not clash with them.
            cameraProvider.unbindAll()
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider((getBinding() as ScanBinding).preview.surfaceProvider)

            // While the analyzer is busy, newer frames replace the waiting one, so analysis never
            // falls behind the camera.
            val imageAnalyzer = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
            // Detaching, the host call and dismiss() all run on the UI thread in that order. The host
            // gets the result only after the analyzer is cleared, and only the first result:
            // frames decoded before the detach are dropped.
            analyzerCallback = FrameAnalyzer(this, { rawResult: Result, scaledBitmap: Bitmap ->
                if (started.compareAndSet(false, true)) requireActivity().runOnUiThread {
                    // Detach the analyzer and release the camera before handing the result over
                    imageAnalyzer.clearAnalyzer()
                    cameraProvider.unbindAll()
                    host.invoke(rawResult, scaledBitmap)
                    dismiss()
                }
            })
            // Installs the callback with the single-thread executor, so
            // analysis runs off the UI thread.
            imageAnalyzer.setAnalyzer(executor, analyzerCallback)

            // The use cases follow the activity's lifecycle, not the fragment's, so they stop when
            // the activity stops or when unbindAll runs.
            cameraProvider.bindToLifecycle(requireActivity(), cameraSelector, preview, imageAnalyzer)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(requireActivity(), R.string.camera_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // shutdown lets an analysis already running finish but accepts no new tasks.
        executor.shutdown()
    }
}
