// Stand-in for the LevelPlay SDK's interstitial (see com.unity3d.mediation in stubs/): ready from a load to a show;
// a shown ad reports displayed, then closed.
package com.unity3d.mediation.interstitial

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

interface LevelPlayInterstitialAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
}

class LevelPlayInterstitialAd(private val adUnitId: String) {
    private var listener: LevelPlayInterstitialAdListener? = null
    private var loaded: LevelPlayAdInfo? = null

    fun setListener(listener: LevelPlayInterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() = LevelPlay.request(adUnitId, "INTERSTITIAL", { loaded = it; listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })

    fun isAdReady() = loaded != null

    /**
     * Displayed and closed follow at once here, with nothing drawn; the SDK reports closed only
     * when the user dismisses the ad.
     */
    fun showAd(activity: Activity, placementName: String?) {
        val adInfo = loaded ?: return
        loaded = null
        listener?.onAdDisplayed(adInfo)
        listener?.onAdClosed(adInfo)
    }
}
