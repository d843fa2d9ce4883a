/*
 * Starts MainActivity under Robolectric and checks, in one test, that the five entry buttons are
 * visible, that the ads code logged its initialization and banner load under the AdsInformation
 * tag, and that a BannerView is the first child of the banner container.
 */
package com.obritra.qrscanner

import android.view.View
import android.view.ViewGroup
import com.obritra.qrscanner.activity.MainActivity
import com.unity3d.services.banners.BannerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsAnEntryToEachJobAndTheBanner() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (id in listOf(R.id.scan_button, R.id.scan_image_button, R.id.create_button, R.id.settings_button, R.id.info_button)) {
            assertEquals(View.VISIBLE, activity.findViewById<View>(id)!!.visibility)
        }
        // These log lines come from the app's own listeners, which the stub SDK calls at once on
        // each initialize and load.
        val ads = ShadowLog.getLogsForTag("AdsInformation").map { it.msg }
        assertTrue(ads.contains("Unity Ads initialization complete"))
        assertTrue(ads.contains("onBannerLoaded: Banner_Android"))
        assertTrue(activity.findViewById<ViewGroup>(R.id.banner_container)!!.getChildAt(0) is BannerView)
    }
}
