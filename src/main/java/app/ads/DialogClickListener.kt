/*
 * Acts as the click handler for several dialogs, with mode choosing both the action and the host
 * type it expects. Modes 0 to 2 act on MainActivity: they ask for camera permission, or open the
 * generator for a QR code or a barcode. Any other mode formats the error from a
 * DefaultErrorActivity's intent and copies it to the clipboard. A host of the wrong type for its
 * mode throws ClassCastException at the cast.
 */
package app.ads

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.error.ErrorFormatter
import app.scanner.CodeType
import app.scanner.GenerateFragment
import app.scanner.ScanFragment
import com.obritra.qrscanner.activity.MainActivity
import otang.crashreport.activity.DefaultErrorActivity

class DialogClickListener(val host: AppCompatActivity, val mode: Int) :
    DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                val activity = host as MainActivity
                // The permission result comes back to the activity with request code 10.
                ActivityCompat.requestPermissions(activity, ScanFragment.CAMERA_PERMISSIONS, 10)
                dialog.dismiss()
            }

            1 -> {
                val activity = host as MainActivity
                dialog.dismiss()
                val codeType = CodeType.QR_CODE
                GenerateFragment(codeType).show(activity.supportFragmentManager, "CreateDialog")
            }
            2 -> {
                val activity = host as MainActivity
                dialog.dismiss()
                val codeType = CodeType.BARCODE
                GenerateFragment(codeType).show(activity.supportFragmentManager, "CreateDialog")
            }
            else -> {
                val activity = host as DefaultErrorActivity
                val error = ErrorFormatter.format(activity, activity.intent)
                val clipboard =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                if (clipboard != null) {
                    val clip = ClipData.newPlainText("Error Information", error)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
