/*
 * The editor action encodes the typed text and paints the bit matrix into a bitmap. It then hands
 * that one bitmap to the image view, the share cache and the fragment.
 */
package app.scanner

import android.graphics.Bitmap
import android.graphics.Color
import android.view.KeyEvent
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import databinding.GenerateBinding

/**
 * Encodes the typed text on the keyboard action: a QR code, or a Code 128 barcode, with the
 * fragment's hints. The image is shown, cached for sharing and kept for saving.
 */
class EditorActionListener(private val fragment: GenerateFragment) : TextView.OnEditorActionListener {
    /**
     * Returns true on every path, so the keyboard action counts as handled even after an error.
     */
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val binding = fragment.getBinding() as GenerateBinding
        val text = view.text.toString()
        if (text.isEmpty()) {
            binding.textInputLayout.error = fragment.getString(R.string.text_empty)
            return true
        }
        // Any encoder exception, such as a character Code 128 cannot hold, shows its message and
        // leaves qrBitmap as it was.
        val matrix = try {
            if (fragment.codeType == CodeType.QR_CODE) {
                MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512, fragment.hints)
            } else {
                MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 600, 240, fragment.hints)
            }
        } catch (e: Exception) {
            binding.textInputLayout.error = e.message
            return true
        }
        binding.textInputLayout.error = null
        // Index i is column i % width and row i / width: with width 512, i = 1030 gives column 6,
        // row 2.
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        val bitmap = Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        binding.imageContainer.setImageBitmap(bitmap)
        fragment.cacheUtils.write(bitmap)
        fragment.qrBitmap = bitmap
        fragment.busy.set(true)
        return true
    }
}
