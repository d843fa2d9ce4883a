/*
 * Logs the outcome of an interstitial ad load, success at verbose level and failure with its error
 * and message at error level. Neither case starts another load.
 */
package app.ads

import android.util.Log
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds

class InterstitialLoadListener(val adsManager: AdsManager) : IUnityAdsLoadListener {
    override fun onUnityAdsAdLoaded(placementId: String) {
        Log.v("AdsInformation", "Interstitial loaded: $placementId")
    }

    override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
        Log.e("AdsInformation", "Interstitial load failed: [$error] $message")
    }
}
