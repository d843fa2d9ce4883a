/*
 * Holds the generator sheet's views so code reaches them without lookups.
 */
package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * EditorActionListener reads textInputLayout and imageContainer; the tests press saveButton and
 * shareButton and type into textInput.
 */
class GenerateBinding(
    private val rootView: LinearLayout,
    @JvmField val imageContainer: ImageView,
    @JvmField val saveButton: MaterialButton,
    @JvmField val shareButton: MaterialButton,
    @JvmField val textInput: TextInputEditText,
    @JvmField val textInputLayout: TextInputLayout,
    @JvmField val textLabel: TextView
) : ViewBinding {
    /**
     * The root the sheet shows, typed as LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView
}
