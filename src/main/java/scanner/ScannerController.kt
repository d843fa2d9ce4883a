package scanner

import android.graphics.Bitmap
import androidx.activity.result.contract.ActivityResultContracts
import app.ads.ResultDialogLambda
import com.google.zxing.MultiFormatReader
import com.google.zxing.Result
import com.obritra.qrscanner.activity.MainActivity
import qrscanner.CallbackAdapter

/** Picks an image and decodes the code in it; a result opens the result sheet. */
class ScannerController(val activity: MainActivity) {
    val reader = MultiFormatReader()
    val resultCallback: (Result, Bitmap) -> Unit = ResultDialogLambda(activity, 1)
    private val picker =
        activity.registerForActivityResult(ActivityResultContracts.GetContent(), CallbackAdapter(this, 0))

    fun pick() = picker.launch("image/*")
}
