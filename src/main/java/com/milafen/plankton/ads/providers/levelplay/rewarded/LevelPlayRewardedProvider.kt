/*
 * Wraps one LevelPlay rewarded ad object for a single ad unit. The object is created on the first
 * load and reused by every later load. showAd uses the activity from ActivityTracker and shows
 * only when the SDK reports the ad ready. RewardedListener forwards each SDK event to AdListener2,
 * including the reward, and also hands load success and failure to the base provider's notify
 * methods.
 */
package com.milafen.plankton.ads.providers.levelplay.rewarded

import app.ActivityTracker
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.levelplay.LevelPlayProvider
import com.milafen.plankton.ads.types.RewardedAd2
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.rewarded.LevelPlayReward
import com.unity3d.mediation.rewarded.LevelPlayRewardedAd
import com.unity3d.mediation.rewarded.LevelPlayRewardedAdListener

/**
 * LevelPlay rewarded ad.
 */
class LevelPlayRewardedProvider(
    private val unitId: String
) : LevelPlayProvider(), RewardedAd2 {

    override val adType: AdType = AdType.REWARDED
    /**
     * Must be assigned before load; a callback arriving while it is unset throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var listener: AdListener2

    private var ad: LevelPlayRewardedAd? = null

    override fun load() {
        // Creating the object only once keeps a single listener on it for the provider's whole
        // life.
        if (ad == null) {
            ad = LevelPlayRewardedAd(unitId).also { rewardedAd ->
                rewardedAd.setListener(createListener())
            }
        }
        // The branch above guarantees ad is set, so this assertion cannot fail here.
        ad!!.loadAd()
    }

    override fun showAd(placement: String) {
        // When the ad is not ready, the call is dropped and neither a failure nor a reward is
        // reported.
        ActivityTracker.get { activity ->
            if (ad?.isAdReady() == true) ad?.showAd(activity, placement)
        }
    }

    /**
     * The ad object is kept, so a later load reuses it.
     */
    override fun destroy() { /* no-op */ }

    fun createListener(): RewardedListener {
        return RewardedListener()
    }

    /**
     * Declared inner so it can reach the outer listener and the inherited notify methods.
     */
    inner class RewardedListener : LevelPlayRewardedAdListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            listener.onAdLoaded()
            notifyAdLoaded()
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            listener.onAdLoadFailed(error.errorCode, error.errorMessage)
            notifyLoadFailed(error.errorCode, error.errorMessage)
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            listener.onAdShown(adInfo.adNetwork)
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) { /* no-op */
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            listener.onAdFailedToShow(error.errorCode, error.errorMessage)
        }

        /**
         * Only the fact of the reward is passed on; the reward and ad info from the SDK are not
         * forwarded.
         */
        override fun onAdRewarded(reward: LevelPlayReward, adInfo: LevelPlayAdInfo) {
            listener.onRewardEarned()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            listener.onAdClicked()
        }

        /**
         * Closing is reported on its own callback, separate from onAdRewarded, so a reward and a
         * close arrive as two events.
         */
        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            listener.onAdClosed()
        }
    }
}
