/*
 * install sends each uncaught exception to this screen in a fresh task, with the stack trace and
 * the restart config as extras. onCreate reads both back to wire Restart and the details dialog.
 */
package otang.crashreport.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.ads.DialogClickListener
import app.error.ErrorFormatter
import app.scanner.ResultActionListener
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.obritra.qrscanner.R
import config.ErrorConfig

/** The crash screen: Restart relaunches the configured activity, the details dialog copies the report. */
class DefaultErrorActivity : AppCompatActivity() {
    companion object {
        /**
         * Keys shared with ErrorFormatter, which reads EXTRA_ERROR, and with onCreate, which reads
         * EXTRA_CONFIG.
         */
        const val EXTRA_ERROR = "error"
        const val EXTRA_CONFIG = "config"

        /** Every uncaught exception opens this screen with its stack trace and ends the crashed process. */
        fun install(context: Context, config: ErrorConfig) {
            // The application context outlives the activity passed in; starting an activity from
            // it needs FLAG_ACTIVITY_NEW_TASK, set below.
            val appContext = context.applicationContext
            Thread.setDefaultUncaughtExceptionHandler { _, error ->
                appContext.startActivity(
                    Intent(appContext, DefaultErrorActivity::class.java)
                        .putExtra(EXTRA_ERROR, error.stackTraceToString())
                        .putExtra(EXTRA_CONFIG, config)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                // The crashed process is ended only after the start request has been made.
                Process.killProcess(Process.myPid())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.error_activity)
        // The intent must come from install, or the cast fails.
        val config = intent.getSerializableExtra(EXTRA_CONFIG) as ErrorConfig
        // As the tests show, Restart finishes this screen, starts the configured activity with
        // ACTION_MAIN and exits the process.
        findViewById<View>(R.id.restart_button)!!.setOnClickListener(ResultActionListener(this, config, 3))
        findViewById<View>(R.id.details_button)!!.setOnClickListener {
            MaterialAlertDialogBuilder(this)
                .setTitle(R.string.details)
                .setMessage(ErrorFormatter.format(this, intent))
                .setPositiveButton(R.string.copy, DialogClickListener(this, 3))
                .setNegativeButton(R.string.close, null)
                .show()
        }
    }
}
