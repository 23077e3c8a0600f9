/*
 * AppLovin MAX rewarded unit. load fetches the MAX rewarded instance for the unit id on the
 * current activity, sets this unit's listener and revenue listener on it, and starts loading.
 * showAd shows it, or reports 1234 when none is held, and a displayed ad is dropped so each show
 * needs a new load. A reward is passed on as onRewardEarned.
 */
package com.milafen.plankton.ads.providers.applovin.rewarded

import app.ActivityTracker
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.applovin.AbstractAppLovinProvider
import com.milafen.plankton.ads.providers.applovin.RevenueListener
import com.milafen.plankton.ads.types.RewardedAd2

class AppLovinRewardedAd(private val unitId: String, private val revenueListener: RevenueListener):
    AbstractAppLovinProvider(), RewardedAd2 {

    override lateinit var listener: AdListener2
    override val adType = AdType.REWARDED
    private var ad: MaxRewardedAd? = null

    override fun load() {
        val activity = ActivityTracker.currentActivity()
        if (activity != null) {
            // MAX keeps one rewarded ad per unit id.
            this.ad = MaxRewardedAd.getInstance(this.unitId, activity).apply {
                setListener(RewardedListener())
                setRevenueListener(revenueListener)
                loadAd()
            }
        } else {
            listener.onAdLoadFailed(1235, "Activity is null")
        }
    }

    override fun showAd(placement: String) {
        // The elvis branch runs only when ad is null, since showAd returns Unit.
        ad?.showAd(placement)
            ?: run { listener.onAdFailedToShow(1234, "Ad has not been loaded yet.") }
    }

    override fun destroy() {
        // Only the reference is dropped; the shared MAX instance is not destroyed, and the next
        // load gets it back from getInstance.
        ad = null
    }

    inner class RewardedListener: MaxRewardedAdListener {
        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            // The reward's amount and label are not forwarded; Unity gets only the ad type.
            listener.onRewardEarned()
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener.onAdShown(ad.networkName)
            // Each load can be shown only once.
            this@AppLovinRewardedAd.ad = null
        }

        override fun onAdClicked(ad: MaxAd) {
            listener.onAdClicked()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            listener.onAdFailedToShow(error.code, error.message)
        }

        override fun onAdHidden(ad: MaxAd) {
            listener.onAdClosed()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            updateFromError(error.code, error.message)
            // The base class hears of the failure before the listener does.
            listener.onAdLoadFailed(error.code, error.message)
        }

        override fun onAdLoaded(ad: MaxAd) {
            enable()
            listener.onAdLoaded()
        }
    }
}
