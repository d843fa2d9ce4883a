package app.scanner

import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import base.BaseFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import databinding.GenerateBinding
import app.ads.QrEncoder
import util.PrefUtils
import java.util.EnumMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Binds the generate screen. initViews wires the text input's editor action to
 * EditorActionListener. Both buttons share SaveShareClickListener, told apart by the second
 * argument: 0 for save, 1 for share.
 */
class GenerateFragment(private val host: HostActivity) : BaseFragment() {
    private val bitmapCache = m1.f(10)
    private lateinit var fileSaver: f1.e_2
    private lateinit var writer: U0.p_2
    private lateinit var encoder: QrEncoder
    private lateinit var prefUtils: PrefUtils
    private lateinit var hints: EnumMap<EncodeHintType, Any>
    private var qrBitmap: Bitmap? = null
    private val busy = AtomicBoolean(false)

    override fun createBinding(): ViewBinding {
        val view = g().inflate(R.layout.generate, null, false)
        // Tracks the view being looked up so a missing one can be reported by name
        var id = R.id.image_container
        val imageContainer = t1.c_2.o(view, R.id.image_container) as ImageView?
        if (imageContainer != null) {
            id = R.id.save_button
            val saveButton = t1.c_2.o(view, R.id.save_button) as MaterialButton?
            if (saveButton != null) {
                id = R.id.share_button
                val shareButton = t1.c_2.o(view, R.id.share_button) as MaterialButton?
                if (shareButton != null) {
                    id = R.id.text_input
                    val textInput = t1.c_2.o(view, R.id.text_input) as TextInputEditText?
                    if (textInput != null) {
                        id = R.id.text_input_layout
                        val textInputLayout = t1.c_2.o(view, R.id.text_input_layout) as TextInputLayout?
                        if (textInputLayout != null) {
                            id = R.id.text_label
                            val textLabel = t1.c_2.o(view, R.id.text_label) as TextView?
                            if (textLabel != null) {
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
        // id still holds the first view that was not found, so the exception names that view
        // rather than a generic failure.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initViews() {
        encoder = QrEncoder(E())
        encoder.initialize()
        prefUtils = PrefUtils(E())

        // The hints are built once per initViews. UTF-8 lets non-ASCII text round-trip. Level H is
        // ZXing's highest error correction, which gives a denser symbol.
        hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java).apply {
            put(EncodeHintType.CHARACTER_SET, "UTF-8")
            put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H)
            // The margin preference is read only here, so a later change takes effect only after
            // initViews runs again.
            put(EncodeHintType.MARGIN, prefUtils.margin)
        }

        writer = U0.p_2(E(), 16)
        fileSaver = f1.e_2(E(), 15)

        (getBinding() as GenerateBinding).textInput.setOnEditorActionListener(EditorActionListener(this))

        (getBinding() as GenerateBinding).saveButton.setOnClickListener(SaveShareClickListener(this, 0))
        (getBinding() as GenerateBinding).shareButton.setOnClickListener(SaveShareClickListener(this, 1))
    }
}
