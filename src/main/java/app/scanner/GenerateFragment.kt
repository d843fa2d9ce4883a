/*
 * Builds the view for creating a code from typed text and prepares what encoding needs.
 * createBinding looks up six required child views and fails on the first one missing. initViews
 * then creates the ad, preference, cache and save helpers and fills a ZXing encoding hint map.
 * Last, it hands this fragment to the listeners on the text field and on the save and share
 * buttons. The qrBitmap and busy fields are public, and this file never reads or writes them; the
 * listeners, which get the fragment itself, can reach them.
 */
package app.scanner

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import base.BaseFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import databinding.GenerateBinding
import app.ads.AdsManager
import util.CacheUtils
import util.PrefUtils
import util.SaveUtils
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean

class GenerateFragment(val codeType: CodeType) : BaseFragment() {
    lateinit var saveUtils: SaveUtils
    lateinit var cacheUtils: CacheUtils
    lateinit var unityAdsUtils: AdsManager
    private lateinit var prefUtils: PrefUtils
    /**
     * Filled only in initViews, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var hints: EnumMap<EncodeHintType, Any>
    var qrBitmap: Bitmap? = null
    /**
     * Starts false, and as an AtomicBoolean its check-and-set runs as one step even when threads
     * race.
     */
    val busy = AtomicBoolean(false)

    override fun createBinding(): ViewBinding {
        // With no parent given, the layout root's own layout_ attributes are not applied at
        // inflation.
        val view = layoutInflater.inflate(R.layout.generate, null, false)
        // Tracks the view being looked up so a missing one can be reported by name
        var id = R.id.image_container
        // findChildViewById searches all descendants and returns null when nothing matches, hence
        // the nullable cast.
        val imageContainer = ViewBindings.findChildViewById(view, R.id.image_container) as ImageView?
        if (imageContainer != null) {
            id = R.id.save_button
            val saveButton = ViewBindings.findChildViewById(view, R.id.save_button) as MaterialButton?
            if (saveButton != null) {
                id = R.id.share_button
                val shareButton = ViewBindings.findChildViewById(view, R.id.share_button) as MaterialButton?
                if (shareButton != null) {
                    id = R.id.text_input
                    val textInput = ViewBindings.findChildViewById(view, R.id.text_input) as TextInputEditText?
                    if (textInput != null) {
                        id = R.id.text_input_layout
                        val textInputLayout = ViewBindings.findChildViewById(view, R.id.text_input_layout) as TextInputLayout?
                        if (textInputLayout != null) {
                            id = R.id.text_label
                            val textLabel = ViewBindings.findChildViewById(view, R.id.text_label) as TextView?
                            if (textLabel != null) {
                                // Throws ClassCastException if the layout's root is not a
                                // LinearLayout.
                                return GenerateBinding(
                                    view as LinearLayout,
                                    imageContainer,
                                    saveButton,
                                    shareButton,
                                    textInput,
                                    textInputLayout,
                                    textLabel
                                )
                            }
                        }
                    }
                }
            }
        }
        // Each lookup runs only after the previous one succeeded, so id names the first missing
        // view. For example, a layout without save_button leaves id at R.id.save_button, and the
        // message reports that name.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initViews() {
        // A new AdsManager is created and initialized each time initViews runs.
        unityAdsUtils = AdsManager(requireActivity())
        unityAdsUtils.initialize()
        prefUtils = PrefUtils(requireActivity())

        // UTF-8 lets non-ASCII text be encoded, and level H is the highest QR error correction,
        // recovering about 30% of damaged codewords. The margin is read from preferences once
        // here, so a later change to it applies only after initViews runs again.
        hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
            put(EncodeHintType.CHARACTER_SET, "UTF-8")
            put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
            put(EncodeHintType.MARGIN, prefUtils.margin)
        }

        cacheUtils = CacheUtils(requireActivity())
        saveUtils = SaveUtils(requireActivity())

        (getBinding() as GenerateBinding).textInput.setOnEditorActionListener(EditorActionListener(this))

        (getBinding() as GenerateBinding).saveButton.setOnClickListener(SaveShareClickListener(this, 0))
        (getBinding() as GenerateBinding).shareButton.setOnClickListener(SaveShareClickListener(this, 1))
    }
}
