package app.error

import android.app.Activity
import android.content.Intent
import android.os.Build
import otang.crashreport.activity.DefaultErrorActivity

object ErrorFormatter {
    /** The device, the Android version and the stack trace that the intent carries. */
    fun format(activity: Activity, intent: Intent): String =
        "Device: ${Build.MANUFACTURER} ${Build.MODEL}\n" +
            "Android: ${Build.VERSION.RELEASE} (SDK ${Build.VERSION.SDK_INT})\n" +
            "App: ${activity.packageName}\n\n" +
            intent.getStringExtra(DefaultErrorActivity.EXTRA_ERROR)
}
