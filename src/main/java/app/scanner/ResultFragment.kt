/*
 * Shows a decoded ZXing Result next to the image it was decoded from. createBinding looks up nine
 * required child views and fails on the first one missing. initViews sizes the root to three
 * fifths of the window height and runs the result through ResultParser to get a typed
 * ParsedResult. From that it fills in the cleaned display text, the barcode format, the type name,
 * the scan time and selected metadata. The open, copy and share buttons all get a
 * ResultActionListener with that same text and modes 0, 1 and 2; open is shown only for URI
 * results.
 */
package app.scanner

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import base.BaseFragment
import com.google.android.material.button.MaterialButton
import com.google.zxing.Result
import com.google.zxing.ResultMetadataType
import com.google.zxing.client.result.ParsedResult
import com.google.zxing.client.result.ResultParser
import com.google.zxing.client.result.ParsedResultType
import databinding.ResultBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet

class ResultFragment(private val result: Result, private val bitmap: Bitmap) : BaseFragment() {
    companion object {
        /**
         * Only metadata under these four keys is displayed; other keys such as orientation are
         * skipped.
         */
        private val METADATA_KEYS: EnumSet<ResultMetadataType?> = EnumSet.of(
            ResultMetadataType.ISSUE_NUMBER,
            ResultMetadataType.SUGGESTED_PRICE,
            ResultMetadataType.ERROR_CORRECTION_LEVEL,
            ResultMetadataType.POSSIBLE_COUNTRY
        )
    }

    override fun createBinding(): ViewBinding {
        val view = layoutInflater.inflate(R.layout.result, null, false)
        // Tracks the view being looked up so a missing one can be reported by name
        var id = R.id.image_container
        val qrImage = ViewBindings.findChildViewById(view, R.id.image_container) as ImageView?
        if (qrImage != null) {
            id = R.id.copy_button
            val copyButton = ViewBindings.findChildViewById(view, R.id.copy_button) as MaterialButton?
            if (copyButton != null) {
                id = R.id.open_button
                val openButton = ViewBindings.findChildViewById(view, R.id.open_button) as MaterialButton?
                if (openButton != null) {
                    id = R.id.share_button
                    val shareButton = ViewBindings.findChildViewById(view, R.id.share_button) as MaterialButton?
                    if (shareButton != null) {
                        id = R.id.format_text
                        val formatText = ViewBindings.findChildViewById(view, R.id.format_text) as TextView?
                        if (formatText != null) {
                            id = R.id.metadata_text
                            val metadataText = ViewBindings.findChildViewById(view, R.id.metadata_text) as TextView?
                            if (metadataText != null) {
                                id = R.id.result_text
                                val textView = ViewBindings.findChildViewById(view, R.id.result_text) as TextView?
                                if (textView != null) {
                                    id = R.id.date_text
                                    val dateText = ViewBindings.findChildViewById(view, R.id.date_text) as TextView?
                                    if (dateText != null) {
                                        id = R.id.type_text
                                        val typeText = ViewBindings.findChildViewById(view, R.id.type_text) as TextView?
                                        if (typeText != null) {
                                            // The arguments follow the constructor order of
                                            // ResultBinding; qrImage is the view with ID
                                            // image_container.
                                            return ResultBinding(
                                                view as LinearLayout,
                                                qrImage,
                                                copyButton,
                                                openButton,
                                                shareButton,
                                                formatText,
                                                metadataText,
                                                textView,
                                                dateText,
                                                typeText
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id holds the first ID whose lookup failed, because each lookup waits on the one before
        // it.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun initViews() {
        val binding = getBinding() as ResultBinding
        val layoutParams = binding.root.layoutParams
        val activity = requireActivity()
        val height: Int
        // API 30 and up reads the current window bounds; older versions fall back to the
        // deprecated display metrics.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            val metrics = activity.windowManager.currentWindowMetrics
            height = metrics.bounds.height()
        } else {
            val displayMetrics = android.util.DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
            height = displayMetrics.heightPixels
        }
        // Dividing first drops the remainder: a height of 2404 gives 480 * 3 = 1440 rather than
        // 1442.
        layoutParams.height = (height / 5) * 3
        binding.root.layoutParams = layoutParams

        binding.qrImage.setImageBitmap(bitmap)

        // First parser that recognises the content wins; plain text otherwise
        val parsedResult: ParsedResult = ResultParser.parseResult(result)

        // Carriage returns are stripped so CRLF line breaks become LF, for example "a\r\nb"
        // becomes "a\nb". This cleaned text is also what the three buttons act on.
        val displayText = parsedResult.displayResult.replace("\r", "")
        binding.textView.text = displayText
        // Shows the enum name of the format, such as QR_CODE.
        binding.formatText.text = result.barcodeFormat.toString()

        // Each type maps to its own enum name. A null type throws NullPointerException before
        // anything below runs.
        val typeString = when (parsedResult.type) {
            ParsedResultType.ADDRESSBOOK -> "ADDRESSBOOK"
            ParsedResultType.EMAIL_ADDRESS -> "EMAIL_ADDRESS"
            ParsedResultType.PRODUCT -> "PRODUCT"
            ParsedResultType.URI -> "URI"
            ParsedResultType.TEXT -> "TEXT"
            ParsedResultType.GEO -> "GEO"
            ParsedResultType.TEL -> "TEL"
            ParsedResultType.SMS -> "SMS"
            ParsedResultType.CALENDAR -> "CALENDAR"
            ParsedResultType.WIFI -> "WIFI"
            ParsedResultType.ISBN -> "ISBN"
            ParsedResultType.VIN -> "VIN"
            null -> throw NullPointerException()
        }
        binding.typeText.text = typeString

        // The pattern gives a two-digit day, month and year with a 24-hour time, formatted in the
        // default locale and time zone. The timestamp is milliseconds since the epoch.
        val dateTimeString = SimpleDateFormat("dd/MM/yy HH:mm").format(Date(result.timestamp))
        binding.dateText.text = dateTimeString

        val metadata = result.resultMetadata
        val stringBuilder = StringBuilder(20)
        // Each matching value is added through its toString, one per line.
        for ((key, value) in metadata) {
            if (METADATA_KEYS.contains(key)) {
                stringBuilder.append(value).append("\n")
            }
        }
        // Removes the one trailing newline, so values "L" and "US" show as "L\nUS". When no key
        // matched, metadataText keeps the text from the layout.
        if (stringBuilder.isNotEmpty()) {
            stringBuilder.setLength(stringBuilder.length - "\n".length)
            binding.metadataText.text = stringBuilder
        }

        // Only URI results get the open button, because mode 0 parses the text as a URI and views
        // it.
        if (parsedResult.type == ParsedResultType.URI) {
            binding.openButton.visibility = View.VISIBLE
        } else {
            binding.openButton.visibility = View.GONE
        }

        // All three actions use the cleaned display text, not the raw result text.
        binding.openButton.setOnClickListener(ResultActionListener(this, displayText, 0))
        binding.copyButton.setOnClickListener(ResultActionListener(this, displayText, 1))
        binding.shareButton.setOnClickListener(ResultActionListener(this, displayText, 2))
    }
}
