package qrscanner

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import androidx.preference.PreferenceManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import android.view.View
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDragHandleView
import com.obritra.qrscanner.activity.MainActivity
import com.obritra.qrscanner.activity.SettingsActivity
import java.io.ByteArrayOutputStream
import scanner.ScannerController

// One callback object for several listener interfaces; `kind` selects the
// behaviour where an interface serves more than one kind of target.
class CallbackAdapter(@JvmField val target: Any, @JvmField val kind: Int) :
    n.a_2,
    p0.p_2,
    U.j_2,
    Observer<Any?>,
    C.a_2,
    ActivityResultCallback<Uri?>,
	z.T_2 {

    override fun onChanged(value: Any?) { (target as q.x_2).i (value ) }

    override fun a(o: Any?): c2.a_2
		= (target as C3.l_2).invoke(o) as c2.a_2

    /**
     * Each kind stores the completer in a different target; kind 9 instead passes it to a task run
     * on control.c. The returned string only labels the operation. Unlisted kinds expect a q.h_2
     * target.
     */
    override fun h(completer: U.i_2): Any = when (kind) {
		1 -> { val future = (target as H.m_2); future.p = completer; "SettableFuture hashCode: ${future.hashCode()}" }
        2 -> { (target as H.o_2).Y = completer; "SurfaceOutputImpl close future complete" }
        3 -> { (target as M.u_2).k.set (completer ); "textureViewImpl_waitForNextFrame" }
        9 -> {
            val control = (target as q.j_2)
            val update = E0.g (18, control, completer )
            control.c.execute (update ); "updateSessionConfigAsync"
        }
        else -> { val listener = (target as q.h_2); listener.c = completer; "RequestCompleteListener[$listener]" }
    }

    override fun a_4(o: Any?): Any
		= (target as C3.l_2).invoke(o) as androidx.camera.lifecycle.c_2

	override fun c (view: View): Boolean
		=  (target as BottomSheetDragHandleView).b()

	override fun b (source: z.U_2 )
	{
		when (kind )
		{
			12 -> {
				val zslControl = (target as q.i0_2 )
				// A failed acquire is logged and swallowed, so this callback does not throw for
				// it.
				try
				{
					val image = source.b ()
					if ( image != null ) zslControl.b.p (image )
				}
				catch (e: IllegalStateException )
				{
					a.a_2.j("ZslControlImpl",
						"Failed to acquire latest image " +
								"IllegalStateException = ${e.message }")
				}
			}
			16 -> {
				val imageSink = (target as x.T_2 )
				// Q is raised under the O lock before the source is handed to k.
				synchronized (imageSink.O ) { imageSink.Q ++ }; imageSink.k (source )
			}
			else ->
			{
				// In this kind no image is expected, so any image that does get acquired is logged
				// and closed at once rather than left open.
				try
				{
					val image: AutoCloseable? = source.b ()
					if (image != null )
					{
						a4.b_2.f ()
						a.a_2.E ("CaptureNode",
							"Discarding ImageProxy which was inadvertently acquired: $image" )
						image.close ()
					}
				}
				catch (e: IllegalStateException )
				{
					// no image could be acquired, so there is nothing to discard
				}
			}
		}

	}

	override fun onActivityResult (uri: Uri?)
	{
		when (kind) {
			4 -> {
				val fragment = (target as SettingsActivity.SettingsFragment )
				// A null uri means no image was picked; nothing is stored.
				if (uri == null ) return

				val inputStream = fragment.E ().contentResolver.openInputStream (uri )
				val bitmap = BitmapFactory.decodeStream (inputStream )

				inputStream?.close ()

				val outputStream = ByteArrayOutputStream ()
				// PNG is lossless, so the quality value 100 is ignored.
				bitmap!!.compress (Bitmap.CompressFormat.PNG, 100, outputStream )
				// Preferences hold text, so the image bytes are kept as Base64.
				val logo = Base64.encodeToString (outputStream.toByteArray (), Base64.DEFAULT )

				val context = fragment.E ()
				val sharedPreferences = PreferenceManager.getDefaultSharedPreferences (context )
				val editor = sharedPreferences.edit ()

				// current code style settings, read but not used here
				sharedPreferences.getInt ("pref_frame_color", -1 )
				sharedPreferences.getInt ("pref_mask_color", -16777216 )
				sharedPreferences.getInt ("pref_point_color", -16711936 )
				sharedPreferences.getInt ("pref_corner_size", 75 )
				sharedPreferences.getInt ("pref_corner_radius", 50 )
				sharedPreferences.getInt ("pref_corner_width", 10 )
				sharedPreferences.getInt ("pref_bg_color", -1 )
				sharedPreferences.getInt ("pref_content_color", -16777216 )
				sharedPreferences.getInt ("pref_qr_margin", 2 )
				sharedPreferences.getBoolean ("pref_customs_logo", false )
				sharedPreferences.getBoolean ("pref_add_logo", false )
				sharedPreferences.getBoolean ("pref_add_text", true )
				sharedPreferences.getString ("pref_logo_shape", "0" )
				sharedPreferences.getString ("pref_custom_logo", "" )

				editor.putString ("pref_custom_logo", logo!! ).commit ()
				Toast.makeText (fragment.d (), fragment.k (2131820634 ), Toast.LENGTH_SHORT ).show ()
			}

			else -> {
				val scanner = (target as ScannerController )
				val reader = scanner.reader as d2.g

				if (uri == null ) return

				/** READ THE PICKED IMAGE */
				val inputStream = (scanner.activity as MainActivity ).contentResolver.openInputStream (uri )
				val BITMAP = BitmapFactory.decodeStream (inputStream )

				inputStream?.close()

				/** INIT BITMAP TO BINARY DATA */
				val WIDTH = BITMAP!!.width
				val HEIGHT = BITMAP.height
				val PIXELS = IntArray (WIDTH * HEIGHT )
				// Stride equals WIDTH, so rows pack back to back; a 640×480 image fills 307,200
				// entries.
				BITMAP.getPixels (PIXELS, 0, WIDTH, 0, 0, WIDTH, HEIGHT )

				/** ON DECODING BITMAP IMAGE */
				val binaryBitmap = d2.b_2 (j2.g (d2.i_2 (WIDTH, HEIGHT, PIXELS ) ) )
				// reader.b() in finally runs after every attempt, whether a result came back or
				// d2.h_2 was thrown.
				try
				{
					if (reader.b == null  ) reader.d (null)
					val result = reader.c (binaryBitmap )
					scanner.resultCallback (result!!, BITMAP )
				}
				catch (e: d2.h_2 ) { e.printStackTrace () }
				finally { reader.b () }
			}
		}
	}

}
