// Stand-in for the Unity Ads SDK, which no registry serves: it answers each call through the
// listener given, as the SDK does, and fetches and shows no ads.
package com.unity3d.ads

import android.app.Activity
import android.content.Context

object UnityAds {
    enum class UnityAdsInitializationError { INTERNAL_ERROR }
    enum class UnityAdsLoadError { NO_FILL, TIMEOUT }
    enum class UnityAdsShowError { NOT_READY }
    enum class UnityAdsShowCompletionState { COMPLETED }

    private var initialized = false

    /** Null: every load reports loaded. Only a test sets an error, which every load then reports. */
    @JvmStatic
    var loadError: UnityAdsLoadError? = null

    @JvmStatic
    fun initialize(context: Context, gameId: String, testMode: Boolean, listener: IUnityAdsInitializationListener) {
        initialized = true
        listener.onInitializationComplete()
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    @JvmStatic
    fun load(placementId: String, listener: IUnityAdsLoadListener) {
        val error = loadError
        if (error == null) {
            listener.onUnityAdsAdLoaded(placementId)
        } else {
            listener.onUnityAdsFailedToLoad(placementId, error, "stand-in load error")
        }
    }

    @JvmStatic
    fun show(activity: Activity, placementId: String, options: UnityAdsShowOptions, listener: IUnityAdsShowListener) {
        listener.onUnityAdsShowStart(placementId)
        listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED)
    }
}
