/*
 * Back-gesture callback for Android 13 and later that casts its payload by mode and runs it: a
 * BackAction, a Kotlin function, a BackNavigable or, for any other mode, a Runnable.
 */
package app.callback

import android.os.Build
import android.window.OnBackInvokedCallback
import androidx.annotation.RequiresApi
import app.host.BackNavigable

@RequiresApi(Build.VERSION_CODES.TIRAMISU)
class CallbackDispatcher(val payload: Any, val mode: Int) :
    OnBackInvokedCallback {

    override fun onBackInvoked() {
        when (mode) {
            0 -> (payload as BackAction).handleBack()
            1 -> (payload as () -> Unit)()
            2 -> (payload as BackNavigable).onBack()
            else -> (payload as Runnable).run()
        }
    }
}
