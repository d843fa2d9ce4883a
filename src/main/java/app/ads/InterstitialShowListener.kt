/*
 * Follows a shown interstitial ad and asks AdsManager for a new interstitial once the ad has
 * completed or failed to show, so a replacement is requested after each use. Start and click are
 * only logged.
 */
package app.ads

import android.util.Log
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class InterstitialShowListener(val adsManager: AdsManager) : IUnityAdsShowListener {
    override fun onUnityAdsShowFailure(placementId: String, error: UnityAds.UnityAdsShowError, message: String) {
        Log.e("AdsInformation", "Interstitial show failed: $error - $message")
        adsManager.loadInterstitial()
    }

    override fun onUnityAdsShowStart(placementId: String) {
        Log.v("AdsInformation", "Interstitial ad started")
    }

    override fun onUnityAdsShowClick(placementId: String) {
        Log.v("AdsInformation", "Interstitial ad clicked")
    }

    /**
     * The completion state is not checked, so every completion reloads.
     */
    override fun onUnityAdsShowComplete(placementId: String, state: UnityAds.UnityAdsShowCompletionState
    ) {
        Log.v("AdsInformation", "Interstitial ad completed")
        adsManager.loadInterstitial()
    }
}
