package app.host

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's activities. */
open class HostActivity : AppCompatActivity()
