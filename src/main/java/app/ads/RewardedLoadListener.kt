/*
 * Logs rewarded ad loads and retries the ones that time out. A TIMEOUT with retryCount 0, 1 or 2
 * posts DelayedTask mode 0, which calls loadRewarded(retryCount + 1) on the main thread two
 * seconds later.
 */
package app.ads

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds

class RewardedLoadListener(val adsManager: AdsManager, val retryCount: Int) : IUnityAdsLoadListener {
    override fun onUnityAdsAdLoaded(placementId: String) {
        Log.v("AdsInformation", "Rewarded loaded: $placementId")
    }

    override fun onUnityAdsFailedToLoad(placementId: String, error: UnityAds.UnityAdsLoadError, message: String) {
        Log.e("AdsInformation", "Rewarded load failed: [$error] $message (Retry $retryCount)")
        // Any other error, or a count of 3 or more, ends the retries.
        if (error == UnityAds.UnityAdsLoadError.TIMEOUT && retryCount < 3) {
            Handler(Looper.getMainLooper()).postDelayed(
                DelayedTask(retryCount, 0, adsManager),
                2000L
            )
        }
    }
}
