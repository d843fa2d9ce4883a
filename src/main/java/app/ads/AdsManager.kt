package app.ads

import android.app.Activity
import com.obritra.qrscanner.R
import com.unity3d.ads.UnityAds

/** The ads manager: initialises the ad service and loads the interstitial and the rewarded ad. */
class AdsManager(val activity: Activity) {
    fun initialize() = UnityAds.initialize(
        activity.applicationContext, activity.getString(R.string.unity_game_id), false, AdsInitListener(this)
    )

    fun loadInterstitial() = UnityAds.load(activity.getString(2131820815), InterstitialLoadListener(this))

    fun loadRewarded(retryCount: Int) =
        UnityAds.load(activity.getString(R.string.rewarded_placement), RewardedLoadListener(this, retryCount))
}
