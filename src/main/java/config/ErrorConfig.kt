package config

import android.app.Activity
import java.io.Serializable

/** What the crash screen's Restart launches. */
class ErrorConfig(val restartActivityClass: Class<out Activity>) : Serializable
