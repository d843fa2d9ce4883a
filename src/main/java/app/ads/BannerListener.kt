/*
 * Keeps a Unity Ads banner reloading. After a failed load, a successful load or a show, it posts a
 * BannerLoadTask to the main thread, and that task calls load() again thirty seconds later. Clicks
 * and leaving the app are only logged. Each event creates its own Handler on the main looper.
 */
package app.ads

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView

class BannerListener(val adsManager: AdsManager) :
    BannerView.IListener {
    override fun onBannerFailedToLoad(
        bannerAdView: BannerView,
        errorInfo: BannerErrorInfo
    ) {
        Log.e(
            "AdsInformation",
            "Unity Ads failed to load banner for ${bannerAdView.placementId} with error: [${errorInfo.errorCode}] ${errorInfo.errorMessage}"
        )
        // Mode 0 retries the load that just failed. The delay is given in milliseconds.
        Handler(Looper.getMainLooper())
            .postDelayed(
                BannerLoadTask(bannerAdView, 0),
                30000L
            )
    }

    override fun onBannerClick(bannerAdView: BannerView) {
        Log.v(
            "AdsInformation",
            "onBannerClick: ${bannerAdView.placementId}"
        )
    }

    override fun onBannerLeftApplication(bannerAdView: BannerView) {
        Log.v(
            "AdsInformation",
            "onBannerLeftApplication: ${bannerAdView.placementId}"
        )
    }

    override fun onBannerLoaded(banner: BannerView) {
        Log.v(
            "AdsInformation",
            "onBannerLoaded: ${banner.placementId}"
        )
        Handler(Looper.getMainLooper())
            .postDelayed(
                BannerLoadTask(banner, 1),
                30000L
            )
    }

    override fun onBannerShown(bannerAdView: BannerView?) {
        Log.v(
            "AdsInformation",
            "onBannerShown: ${bannerAdView?.placementId}"
        )
        // The shown view may be null, so mode 2 uses a null-safe load that does nothing when the
        // view is null.
        Handler(Looper.getMainLooper())
            .postDelayed(
                BannerLoadTask(bannerAdView, 2),
                30000L
            )
    }
}
