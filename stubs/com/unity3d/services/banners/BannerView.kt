// Stand-in for the Unity Ads SDK's banner (see UnityAds.kt): an empty view whose load reports
// loaded through its listener.
package com.unity3d.services.banners

import android.app.Activity
import android.widget.FrameLayout

class BannerView(activity: Activity, val placementId: String, val size: UnityBannerSize) : FrameLayout(activity) {
    var listener: IListener? = null

    fun load() {
        listener?.onBannerLoaded(this)
    }

    interface IListener {
        fun onBannerLoaded(banner: BannerView)
        fun onBannerShown(bannerAdView: BannerView?)
        fun onBannerClick(bannerAdView: BannerView)
        fun onBannerFailedToLoad(bannerAdView: BannerView, errorInfo: BannerErrorInfo)
        fun onBannerLeftApplication(bannerAdView: BannerView)
    }

    companion object {
        @JvmStatic
        fun a(bannerView: BannerView?) {
            bannerView?.load()
        }
    }
}

class BannerErrorInfo(val errorCode: String, val errorMessage: String)

class UnityBannerSize(val width: Int, val height: Int)
