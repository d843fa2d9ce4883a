/*
 * Handles every result and crash-screen button with one click listener that picks its action from
 * mode. Mode 0 opens data as a URI, 1 copies it to the clipboard and 2 shares it as text. Any
 * other mode restarts the app from the error screen and ends the process. owner and data are cast
 * only at click time, so the caller must pair the mode with matching types: a ResultFragment and a
 * String for 0 to 2, and a DefaultErrorActivity and an ErrorConfig otherwise. A mismatch throws
 * ClassCastException on the click.
 */
package app.scanner

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.view.View
import android.widget.Toast
import config.ErrorConfig
import otang.crashreport.activity.DefaultErrorActivity
import java.io.Serializable

/**
 * Nothing is checked at construction; a wrong owner or data type shows up only when the view is
 * clicked.
 */
class ResultActionListener(private val owner: Any, private val data: Serializable, private val mode: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            0 -> {
                val dialogFragment = owner as ResultFragment
                // If no installed app handles the URI, startActivity throws
                // ActivityNotFoundException, and a toast says so.
                try {
                    // Uri.parse does not validate, so any text is sent to ACTION_VIEW as is.
                    dialogFragment.requireActivity().startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(data as String)
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(dialogFragment.requireActivity(), R.string.no_app_to_open, Toast.LENGTH_SHORT).show()
                }
            }
            1 -> {
                val dialogFragment = owner as ResultFragment
                val context = dialogFragment.requireActivity()
                val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The first argument is the clip's label and the second is the copied text.
                val clipData = ClipData.newPlainText(
                    context.getString(R.string.copied_to_clipboard),
                    data as String
                )
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(context, context.getString(R.string.copied), Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val dialogFragment = owner as ResultFragment
                val activity = dialogFragment.requireActivity()
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_TEXT, this@ResultActionListener.data as String)
                    type = "text/*"
                }
                // A chooser with a null title appears on every share, even when a default app for
                // the type exists.
                activity.startActivity(Intent.createChooser(intent, null))
            }
            else -> {
                // Relaunch the configured activity and end the crashed process
                val errorActivity = owner as DefaultErrorActivity
                val config = data as ErrorConfig
                val restarter = Intent(errorActivity, config.restartActivityClass)
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the restart class
                // becomes the root of a fresh task.
                restarter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // With a component set, adding MAIN and LAUNCHER makes the start look like a
                // launch from the home screen.
                if (restarter.component != null) {
                    restarter.action = Intent.ACTION_MAIN
                    restarter.addCategory(Intent.CATEGORY_LAUNCHER)
                }
                // The start request is sent before the process is killed. If the process survives
                // killProcess, System.exit ends it with status 10.
                errorActivity.finish()
                errorActivity.startActivity(restarter)
                Process.killProcess(Process.myPid())
                System.exit(10)
            }
        }
    }
}
