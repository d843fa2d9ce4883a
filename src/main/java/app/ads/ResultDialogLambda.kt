package app.ads

import android.graphics.Bitmap
import app.scanner.ResultFragment
import app.scanner.ScanResult
import com.obritra.qrscanner.activity.MainActivity

class ResultDialogLambda(val activity: MainActivity, val mode: Int) :
    (ScanResult, Bitmap) -> Unit {
    override fun invoke(rawResult: ScanResult, barcodeImage: Bitmap) {
        // Both branches are the same: every mode shows a ResultFragment tagged "ResultDialog".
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
