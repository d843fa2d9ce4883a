/*
 * Holds the scan sheet's camera preview and viewfinder views.
 */
package databinding

import android.widget.LinearLayout
import androidx.camera.view.PreviewView
import androidx.viewbinding.ViewBinding
import com.obritra.qrscanner.view.ViewfinderView

class ScanBinding(
    private val rootView: LinearLayout,
    @JvmField val preview: PreviewView,
    @JvmField val viewfinder: ViewfinderView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
