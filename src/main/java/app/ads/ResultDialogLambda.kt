/*
 * Function object that receives a decoded ZXing Result and its barcode image, then shows them in a
 * ResultFragment dialog tagged "ResultDialog" on the activity's fragment manager.
 */
package app.ads

import android.graphics.Bitmap
import app.scanner.ResultFragment
import com.google.zxing.Result
import com.obritra.qrscanner.activity.MainActivity

class ResultDialogLambda(val activity: MainActivity, val mode: Int) :
    (Result, Bitmap) -> Unit {
    override fun invoke(rawResult: Result, barcodeImage: Bitmap) {
        // Every mode takes the same path.
        when (mode) {
            0 ->
                ResultFragment(rawResult, barcodeImage)
                    .show(activity.supportFragmentManager, "ResultDialog")

            else ->
                ResultFragment(rawResult, barcodeImage)
                    .show(activity.supportFragmentManager, "ResultDialog")


        }
    }
}
