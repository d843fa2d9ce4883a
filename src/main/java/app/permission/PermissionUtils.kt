package app.permission

import android.app.Activity
import androidx.core.app.ActivityCompat

object PermissionUtils {
    fun request(activity: Activity, permissions: Array<String>, code: Int) =
        ActivityCompat.requestPermissions(activity, permissions, code)
}
