/*
 * Covers the info sheet's share and mail links, and the crash screen's copy and restart. It also
 * covers the ad retry and reload timing, driving time with the main looper's clock and counting
 * messages logged under AdsInformation.
 */
package com.obritra.qrscanner

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.ads.AdsInitListener
import app.ads.AdsManager
import app.ads.BannerListener
import app.ads.InterstitialShowListener
import app.ads.RewardedLoadListener
import app.scanner.InfoFragment
import com.obritra.qrscanner.activity.MainActivity
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import java.security.Permission
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import otang.crashreport.activity.DefaultErrorActivity

@RunWith(RobolectricTestRunner::class)
class InfoCrashAdsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Advances the paused main looper's clock, running every delayed message that falls due in
     * that span.
     */
    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Counts messages by prefix, so a prefix such as Rewarded load failed counts every retry's
     * log.
     */
    private fun logs(prefix: String) = ShadowLog.getLogsForTag("AdsInformation").count { it.msg.startsWith(prefix) }

    @Test
    fun infoSharesTheTextAndOpensTheMailLink() {
        activity.findViewById<View>(R.id.info_button)!!.performClick()
        idle()
        val root = (activity.fragment("InfoDialog") as InfoFragment).getBinding().root
        root.findViewById<View>(R.id.share_button)!!.performClick()
        @Suppress("DEPRECATION")
        val share = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.click_share_info_msg), share.getStringExtra(Intent.EXTRA_TEXT))
        root.findViewById<View>(R.id.mail_button)!!.performClick()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
    }

    @Test
    fun anUncaughtExceptionOpensTheCrashScreenWhoseCopyAndRestartWork() {
        // Calls the handler that MainActivity installed directly, so no exception escapes the
        // test.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
        // ShadowProcess records the kill instead of ending the JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        // install starts the crash screen from the application context, so the intent is read
        // there.
        val crash = shadowOf(activity.application).nextStartedActivity
        // Building from that intent gives the screen its error and config extras.
        val screen = Robolectric.buildActivity(DefaultErrorActivity::class.java, crash).setup().get()

        screen.findViewById<View>(R.id.details_button)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Copy puts the report, stack trace included, on the clipboard and shows a toast.
        val clipboard = screen.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.contains("java.lang.IllegalStateException: boom"))
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())

        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            assertThrows(SecurityException::class.java) { screen.findViewById<View>(R.id.restart_button)!!.performClick() }
        } finally {
            @Suppress("DEPRECATION")
            System.setSecurityManager(null)
        }
        // Before exiting, Restart finished the screen and started MainActivity with ACTION_MAIN.
        assertTrue(screen.isFinishing)
        val restart = shadowOf(screen).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertEquals(Intent.ACTION_MAIN, restart.action)
    }

    @Test
    fun aTimedOutRewardedLoadIsRetriedThreeTimesTwoSecondsApart() {
        ShadowLog.clear()
        UnityAds.loadError = UnityAds.UnityAdsLoadError.TIMEOUT
        try {
            AdsManager(activity).initialize()
            assertEquals(1, logs("Rewarded load failed"))
            // The first failure logs at once, and each retry lands exactly 2000 ms after the one
            // before. Nothing new appears after 1999 ms and one more at 2000 ms, giving four
            // failures by 6000 ms.
            for (retry in 1..3) {
                idleFor(1999)
                assertEquals(retry, logs("Rewarded load failed"))
                idleFor(1)
                assertEquals(retry + 1, logs("Rewarded load failed"))
            }
            // Ten more seconds bring no fifth failure, so retries stop after three.
            idleFor(10000)
            assertEquals(4, logs("Rewarded load failed"))
        } finally {
            UnityAds.loadError = null
        }
    }

    @Test
    fun theBannerReloadsEvery30Seconds() {
        // Clearing drops the first load's log; each 30-second step then adds one reload.
        ShadowLog.clear()
        idleFor(30000)
        assertEquals(1, logs("onBannerLoaded"))
        idleFor(30000)
        assertEquals(2, logs("onBannerLoaded"))
    }

    @Test
    fun adFailuresLoadAgainAndOnlyATimeoutIsRetried() {
        val manager = AdsManager(activity)
        ShadowLog.clear()
        // A failed initialization still loads both ads.
        AdsInitListener(manager).onInitializationFailed(UnityAds.UnityAdsInitializationError.INTERNAL_ERROR, "")
        assertEquals(1, logs("Interstitial loaded"))
        assertEquals(1, logs("Rewarded loaded"))
        // A failed show loads the interstitial again.
        InterstitialShowListener(manager).onUnityAdsShowFailure("p", UnityAds.UnityAdsShowError.NOT_READY, "")
        assertEquals(2, logs("Interstitial loaded"))
        // NO_FILL is not retried, and a TIMEOUT at retry count 3 is not either; the final count of
        // 1 shows that no extra rewarded load followed.
        RewardedLoadListener(manager, 0).onUnityAdsFailedToLoad("p", UnityAds.UnityAdsLoadError.NO_FILL, "")
        RewardedLoadListener(manager, 3).onUnityAdsFailedToLoad("p", UnityAds.UnityAdsLoadError.TIMEOUT, "")
        val banner = BannerView(activity, "failed_banner", UnityBannerSize(320, 50))
        BannerListener(manager).onBannerFailedToLoad(banner, BannerErrorInfo("NO_FILL", ""))
        // The reload scheduled by the banner failure arrives at exactly 30000 ms: there is none at
        // 29999 and one at 30000.
        banner.listener = BannerListener(manager)
        idleFor(29999)
        assertEquals(0, logs("onBannerLoaded: failed_banner"))
        idleFor(1)
        assertEquals(1, logs("onBannerLoaded: failed_banner"))
        assertEquals(1, logs("Rewarded loaded"))
    }
}
