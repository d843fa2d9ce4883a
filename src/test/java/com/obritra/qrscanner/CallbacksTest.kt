/*
 * Checks the mode switches of CallbackDispatcher and DelayedTask: each mode calls its own payload
 * type. A rewarded load run through DelayedTask logs its failure with the next retry number.
 */
package com.obritra.qrscanner

import app.ads.AdsManager
import app.ads.DelayedTask
import app.callback.BackAction
import app.callback.CallbackDispatcher
import app.camera.ProgressCallback
import app.camera.ResultCallback
import app.host.BackNavigable
import com.obritra.qrscanner.activity.MainActivity
import com.unity3d.ads.UnityAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CallbacksTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private val calls = mutableListOf<String>()

    @Test
    fun callbackDispatcherRunsThePayloadOfItsMode() {
        CallbackDispatcher(object : BackAction { override fun handleBack() { calls += "action" } }, 0).onBackInvoked()
        CallbackDispatcher({ calls += "lambda" }, 1).onBackInvoked()
        CallbackDispatcher(object : BackNavigable { override fun onBack() { calls += "navigable" } }, 2).onBackInvoked()
        CallbackDispatcher(Runnable { calls += "runnable" }, 3).onBackInvoked()
        assertEquals(listOf("action", "lambda", "navigable", "runnable"), calls)
        // Mode 2 needs a BackNavigable, so a Runnable payload throws ClassCastException.
        assertThrows(ClassCastException::class.java) { CallbackDispatcher(Runnable {}, 2).onBackInvoked() }
    }

    @Test
    fun delayedTaskRetriesTheRewardedLoadOrHandsOnItsValue() {
        val manager = AdsManager(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        // Drops the logs from activity setup, whose ad loads would add to the count.
        ShadowLog.clear()
        // Every load now fails with TIMEOUT; the finally block resets this so later tests load
        // normally.
        UnityAds.loadError = UnityAds.UnityAdsLoadError.TIMEOUT
        try {
            DelayedTask(1, 0, manager).run()
        } finally {
            UnityAds.loadError = null
        }
        // Value 1 in mode 0 gives a rewarded load whose failure is logged as Retry 2.
        assertEquals(listOf("Rewarded load failed: [TIMEOUT] stand-in load error (Retry 2)"),
            ShadowLog.getLogsForTag("AdsInformation").map { it.msg })

        DelayedTask(40, 2, object : ProgressCallback { override fun onProgress(value: Int) { calls += "progress $value" } }).run()
        DelayedTask(7, 3, object : ResultCallback { override fun onResult(value: Int) { calls += "result $value" } }).run()
        assertEquals(listOf("progress 40", "result 7"), calls)
    }
}
