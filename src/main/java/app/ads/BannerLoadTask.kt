/*
 * Runnable posted by BannerListener that reloads a banner view. Modes 0 and 1 require a non-null
 * view, and mode 2 tolerates null.
 */
package app.ads

import com.unity3d.services.banners.BannerView

class BannerLoadTask(val bannerView: BannerView?, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> bannerView!!.load()
            1 -> bannerView!!.load()
            2 -> bannerView?.load()
            else -> BannerView.a(bannerView)
        }
    }
}
