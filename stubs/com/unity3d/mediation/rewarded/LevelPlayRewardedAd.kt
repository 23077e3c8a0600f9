// Stand-in for the LevelPlay SDK's rewarded ad (see com.unity3d.mediation in stubs/): ready from a load to a show;
// a shown ad reports displayed, one unit of "reward", then closed.
package com.unity3d.mediation.rewarded

import android.app.Activity
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo

class LevelPlayReward(val name: String, val amount: Int)

interface LevelPlayRewardedAdListener {
    fun onAdLoaded(adInfo: LevelPlayAdInfo)
    fun onAdLoadFailed(error: LevelPlayAdError)
    fun onAdDisplayed(adInfo: LevelPlayAdInfo)
    fun onAdInfoChanged(adInfo: LevelPlayAdInfo)
    fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo)
    fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo)
    fun onAdClicked(adInfo: LevelPlayAdInfo)
    fun onAdClosed(adInfo: LevelPlayAdInfo)
}

class LevelPlayRewardedAd(private val adUnitId: String) {
    private var listener: LevelPlayRewardedAdListener? = null
    private var loaded: LevelPlayAdInfo? = null

    fun setListener(listener: LevelPlayRewardedAdListener) {
        this.listener = listener
    }

    fun loadAd() = LevelPlay.request(adUnitId, "REWARDED", { loaded = it; listener?.onAdLoaded(it) }, { listener?.onAdLoadFailed(it) })

    fun isAdReady() = loaded != null

    /**
     * The reward is fixed here and the ad closes at once; the SDK gives the configured reward and
     * closes when the user dismisses the ad.
     */
    fun showAd(activity: Activity, placementName: String?) {
        val adInfo = loaded ?: return
        loaded = null
        listener?.onAdDisplayed(adInfo)
        listener?.onAdRewarded(LevelPlayReward("reward", 1), adInfo)
        listener?.onAdClosed(adInfo)
    }
}
