/*
 * Handles clicks from an InfoFragment in one of two modes. Mode 0 sends the fragment's
 * share-message string through a system chooser. Any other mode parses the mail-message string as
 * a URI and opens it with ACTION_VIEW. Both paths get the activity from the host at click time, so
 * the fragment must be attached.
 */
package app.scanner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

class ActionClickListener(pa: InfoFragment, flag: kotlin.Int): View.OnClickListener {
	override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val activity: Activity = host.requireActivity()
                val shareText: String = host.getString(R.string.click_share_info_msg)

                val shareIntent: Intent = Intent()
                shareIntent.setAction(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                shareIntent.setType("text/*")
                activity.startActivity(Intent.createChooser(shareIntent, null))
            }
            else -> {
                val context: Context = host.requireActivity()
                val mail: String = host.getString(R.string.click_mail_info_msg)
                // Uri.parse does no validation, so if no installed app handles the resulting URI,
                // startActivity throws ActivityNotFoundException.
                val intent: Intent = Intent(Intent.ACTION_VIEW, Uri.parse(mail))
                context.startActivity(intent)
            }
        }
    }

	
	val host: InfoFragment
	
	val mode: kotlin.Int
	
	init {
		host = pa
		mode = flag
	}
}
