package qrscanner

import androidx.activity.result.ActivityResultCallback
import androidx.preference.PreferenceManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.util.Base64
import android.widget.Toast
import com.obritra.qrscanner.activity.SettingsActivity
import java.io.ByteArrayOutputStream
import com.google.zxing.BinaryBitmap
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import scanner.ScannerController

// The activity-result callback of a picked image; `kind` selects what is done with it:
// 4 stores it as the custom logo, any other kind decodes the code in it.
class CallbackAdapter(@JvmField val target: Any, @JvmField val kind: Int) :
    ActivityResultCallback<Uri?> {

	override fun onActivityResult (uri: Uri?)
	{
		when (kind) {
			4 -> {
				val fragment = (target as SettingsActivity.SettingsFragment )
				// A null uri means no image was picked; nothing is stored.
				if (uri == null ) return

				val inputStream = fragment.requireActivity ().contentResolver.openInputStream (uri )
				val bitmap = BitmapFactory.decodeStream (inputStream )

				inputStream?.close ()
				// A file that is no image decodes to null; nothing is stored.
				if (bitmap == null ) return

				val outputStream = ByteArrayOutputStream ()
				// PNG is lossless, so the quality value 100 is ignored.
				bitmap.compress (Bitmap.CompressFormat.PNG, 100, outputStream )
				// Preferences hold text, so the image bytes are kept as Base64.
				val logo = Base64.encodeToString (outputStream.toByteArray (), Base64.DEFAULT )

				val context = fragment.requireActivity ()
				val sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context )
				val editor = sharedPreferences.edit ()

				// current code style settings, read but not used here
				sharedPreferences.getInt ("pref_frame_color", Color.WHITE )
				sharedPreferences.getInt ("pref_mask_color", Color.BLACK )
				sharedPreferences.getInt ("pref_point_color", Color.GREEN )
				sharedPreferences.getInt ("pref_corner_size", 75 )
				sharedPreferences.getInt ("pref_corner_radius", 50 )
				sharedPreferences.getInt ("pref_corner_width", 10 )
				sharedPreferences.getInt ("pref_bg_color", Color.WHITE )
				sharedPreferences.getInt ("pref_content_color", Color.BLACK )
				sharedPreferences.getInt ("pref_qr_margin", 2 )
				sharedPreferences.getBoolean ("pref_customs_logo", false )
				sharedPreferences.getBoolean ("pref_add_logo", false )
				sharedPreferences.getBoolean ("pref_add_text", true )
				sharedPreferences.getString ("pref_logo_shape", "0" )
				sharedPreferences.getString ("pref_custom_logo", "" )

				editor.putString ("pref_custom_logo", logo ).commit ()
				Toast.makeText (fragment.requireContext (), fragment.getString (2131820634 ), Toast.LENGTH_SHORT ).show ()
			}

			else -> {
				val scanner = (target as ScannerController )
				val reader = scanner.reader

				if (uri == null ) return

				/** READ THE PICKED IMAGE */
				val inputStream = scanner.activity.contentResolver.openInputStream (uri )
				val BITMAP = BitmapFactory.decodeStream (inputStream )

				inputStream?.close()
				// A file that is no image decodes to null; there is nothing to scan.
				if (BITMAP == null ) return

				/** INIT BITMAP TO BINARY DATA */
				val WIDTH = BITMAP.width
				val HEIGHT = BITMAP.height
				val PIXELS = IntArray (WIDTH * HEIGHT )
				// Stride equals WIDTH, so rows pack back to back; a 640×480 image fills 307,200
				// entries.
				BITMAP.getPixels (PIXELS, 0, WIDTH, 0, 0, WIDTH, HEIGHT )

				/** ON DECODING BITMAP IMAGE */
				val binaryBitmap = BinaryBitmap (HybridBinarizer (RGBLuminanceSource (WIDTH, HEIGHT, PIXELS ) ) )
				// reader.reset() in finally runs after every attempt, whether a result came back or
				// NotFoundException was thrown.
				try
				{
					val result = reader.decodeWithState (binaryBitmap )
					scanner.resultCallback (result, BITMAP )
				}
				catch (e: NotFoundException ) { e.printStackTrace () }
				finally { reader.reset () }
			}
		}
	}

}
