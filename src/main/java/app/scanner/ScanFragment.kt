package app.scanner

import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Build
import android.widget.LinearLayout
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.viewbinding.ViewBinding
import base.BaseFragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.Result
import com.obritra.qrscanner.view.ViewfinderView
import databinding.ScanBinding
import app.ads.ResultDialogLambda
import x.A_2
import x.X_2
import x.o_2
import x.r_2
import z.O_2
import z.S_2
import z.f0_2
import z.g0_2

/**
 * Shows a camera preview next to an image analyzer. The first decoded Result and its bitmap go to
 * host, after which the analyzer is detached.
 */
class ScanFragment(private val host: ResultDialogLambda) : BaseFragment() {
    companion object {
        private val CAMERA_PERMISSIONS = arrayOf("android.permission.CAMERA")
    }

    /**
     * With a single thread, frames are analysed one after another, so the shared MultiFormatReader
     * is never used concurrently.
     */
    private val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
    private val decoder = MultiFormatReader()
    private val started = java.util.concurrent.atomic.AtomicBoolean(false)
    private lateinit var hints: java.util.EnumMap<DecodeHintType, Any>

    override fun createBinding(): ViewBinding {
        val view = g().inflate(R.layout.scan, null, false)
        // Tracks the view being looked up so a missing one can be reported by name
        var id = R.id.preview
        val preview = t1.c_2.o(view, R.id.preview) as PreviewView?
        if (preview != null) {
            id = R.id.viewfinder
            val viewfinder = t1.c_2.o(view, R.id.viewfinder) as ViewfinderView?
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
        val activity = E()
        val height = if (Build.VERSION.SDK_INT >= 30) {
            val metrics = activity.windowManager.currentWindowMetrics
            metrics.bounds.height()
        } else {
            val displayMetrics = android.util.DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }
        // The root takes three fifths of the window height, truncated as in ResultFragment.
        layoutParams.height = (height / 5) * 3
        binding.root.layoutParams = layoutParams

        hints = java.util.EnumMap(DecodeHintType::class.java)
        // Listing formats limits which readers are tried. TRY_HARDER trades speed for more
        // thorough searching. The point callback feeds candidate points to the viewfinder.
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
        hints[DecodeHintType.TRY_HARDER] = true
        hints[DecodeHintType.CHARACTER_SET] = "UTF-8"
        hints[DecodeHintType.NEED_RESULT_POINT_CALLBACK] = ResultPointCollector(this)
        // The reader keeps these hints for its later decodes, so they must be set before analysis
        // starts.
        decoder.setHints(hints)

        val context = E()
        val permission = CAMERA_PERMISSIONS[0]
        // 0 is PackageManager.PERMISSION_GRANTED.
        if (ActivityCompat.checkSelfPermission(context, permission) == 0) {
            val providerContext = E()
            val cameraProvider = ProcessCameraProvider.g
            // Start CameraX initialisation only once and reuse the pending future
            val initFuture = synchronized(cameraProvider.a) {
                var future = cameraProvider.b
                if (future == null) {
                    val cameraX = r_2(providerContext)
                    future = x.c_2.n(H.b_2(4, cameraProvider, cameraX))
                    cameraProvider.b = future
                }
                future
            }
            val contextSetter = C3.l_2(providerContext, 5)
            val providerTransform = G1.l_2(contextSetter, 8)
            val directExecutor = t1.c_2.m()
            val cameraProviderFuture = C.j_2.f(initFuture, f1.e_2(providerTransform, 2), directExecutor)
            // The listener runs on the main executor once the provider future completes.
            cameraProviderFuture.a(E0.g(8, this, cameraProviderFuture), E().mainExecutor)
        } else {
            // The request code 10 identifies this request in the permission-result callback.
            ActivityCompat.requestPermissions(E(), CAMERA_PERMISSIONS, 10)
            O()
        }
    }

    fun startCamera(cameraProvider: ProcessCameraProvider) {
        try {
            cameraProvider.f()
            val cameraSelector = o_2.c
            val previewBuilder = p.a_2(3)
            val previewConfig = g0_2(f0_2.g(previewBuilder.b))
            S_2.n(previewConfig)
            val preview = X_2(previewConfig)
            preview.p = X_2.w
            preview.C((getBinding() as ScanBinding).preview.surfaceProvider)

            val analysisBuilder = p.a_2(2)
            analysisBuilder.b.s(O_2.P, 0)
            val analysisConfig = O_2(f0_2.g(analysisBuilder.b))
            S_2.n(analysisConfig)

            val imageAnalyzer = A_2(analysisConfig)
            // Detaching, the host call and O() all run on the UI thread in that order. The host
            // gets the result only after the analyzer fields are cleared.
            val analyzerCallback = D0.x_2(17, this, { rawResult: Result, scaledBitmap: Bitmap ->
                E().runOnUiThread {
                    // Detach the analyzer and release the camera before handing the result over
                    synchronized(imageAnalyzer.p) {
                        val abstractAnalyzer = imageAnalyzer.o
                        abstractAnalyzer.d()
                        // Locks are taken as imageAnalyzer.p, then abstractAnalyzer.f0, the same
                        // order as the setup block below. A different order here could deadlock
                        // against it.
                        synchronized(abstractAnalyzer.f0) {
                            abstractAnalyzer.O = null
                            abstractAnalyzer.U = null
                        }
                        if (imageAnalyzer.q != null) {
                            imageAnalyzer.c = 2
                            imageAnalyzer.o()
                        }
                        imageAnalyzer.q = null
                    }
                    cameraProvider.f()
                    host.invoke(rawResult, scaledBitmap)
                    O()
                }
            })
            // Installs the callback and the single-thread executor under the same two locks, so
            // analysis runs off the UI thread.
            synchronized(imageAnalyzer.p) {
                val abstractAnalyzer = imageAnalyzer.o
                val forwardingAnalyzer = G1.l_2(analyzerCallback, 15)
                synchronized(abstractAnalyzer.f0) {
                    abstractAnalyzer.O = forwardingAnalyzer
                    abstractAnalyzer.U = executor
                }
                if (imageAnalyzer.q == null) {
                    imageAnalyzer.m()
                }
                imageAnalyzer.q = analyzerCallback
            }

            cameraProvider.c(E(), cameraSelector, preview, imageAnalyzer)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // After shutdown, queued tasks still finish but new ones are rejected. The executor is
        // never recreated, so this instance cannot analyse again.
        executor.shutdown()
    }
}
