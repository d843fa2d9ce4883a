package util

import android.app.Activity

/** The activity whose content resolver saves generated images. */
class SaveUtils(val host: Activity)
