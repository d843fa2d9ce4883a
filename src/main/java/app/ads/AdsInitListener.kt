/*
 * Handles the end of Unity Ads initialization: on success and on failure alike it logs the outcome
 * and asks AdsManager to load an interstitial, then a rewarded ad.
 */
package app.ads

import android.util.Log
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds

class AdsInitListener(val adsManager: AdsManager) : IUnityAdsInitializationListener {
    override fun onInitializationComplete() {
        Log.v("AdsInformation", "Unity Ads initialization complete")
        adsManager.loadInterstitial()
        // The rewarded retry count starts at zero.
        adsManager.loadRewarded(0)
    }

    override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) {
        Log.e("AdsInformation", "Unity Ads initialization failed: [$error] $message")
        adsManager.loadInterstitial()
        adsManager.loadRewarded(0)
    }
}
