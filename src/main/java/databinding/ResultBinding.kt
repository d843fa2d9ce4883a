/*
 * Holds the scan result sheet's image, texts and action buttons.
 */
package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton

/**
 * Each field is fixed at construction, so a binding stays tied to one inflated layout.
 */
class ResultBinding(
    private val rootView: LinearLayout,
    @JvmField val qrImage: ImageView,
    @JvmField val copyButton: MaterialButton,
    @JvmField val openButton: MaterialButton,
    @JvmField val shareButton: MaterialButton,
    @JvmField val formatText: TextView,
    @JvmField val metadataText: TextView,
    @JvmField val textView: TextView,
    @JvmField val dateText: TextView,
    @JvmField val typeText: TextView
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
