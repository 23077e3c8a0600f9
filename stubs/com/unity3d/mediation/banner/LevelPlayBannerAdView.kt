// Stand-in for the LevelPlay SDK's banner (see com.unity3d.mediation in stubs/): a view of the size set on it.
package com.unity3d.mediation.banner

import android.content.Context
import android.view.View
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize

interface LevelPlayBannerAdViewListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError)
}

class LevelPlayBannerAdView(context: Context, private val adUnitId: String) : View(context) {
    private var adSize = LevelPlayAdSize.BANNER
    private var listener: LevelPlayBannerAdViewListener? = null

    fun setAdSize(adSize: LevelPlayAdSize) {
        this.adSize = adSize
    }

    fun setBannerListener(listener: LevelPlayBannerAdViewListener) {
        this.listener = listener
    }

    fun loadAd() = LevelPlay.request(adUnitId, "BANNER", { listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })

    /**
     * Here destroy only drops the listener, so a pending load reports to no one; the SDK also
     * releases the banner.
     */
    fun destroy() {
        listener = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension((adSize.width * density).toInt(), (adSize.height * density).toInt())
    }
}
