/*
 * Wraps one AdMob rewarded interstitial unit. load requests an ad through the current activity,
 * and the load callback keeps the returned ad and attaches full-screen and paid-event listeners.
 * showAd displays it with a listener that reports the reward. The single stored ad reference is
 * filled on a successful load and emptied on dismissal or show failure; it gates both showing and
 * attaching verification data. The shared revenue listener receives type and unit id at load time
 * and adapter and response id once the ad has been shown.
 */
package com.milafen.plankton.ads.providers.admob.rewardedinterstitial

import app.ActivityTracker
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.admob.AdMobAdProvider
import com.milafen.plankton.ads.providers.admob.AdMobRevenueListener
import com.milafen.plankton.ads.types.RewardedInterstitialAdHandler
import com.milafen.plankton.internal.helper.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

internal class AdMobRewardedInterstitialAd(
    private val unitId: String,
    private val revenueListener: AdMobRevenueListener
) : AdMobAdProvider(), RewardedInterstitialAdHandler {

    override val adType: AdType
        get() = AdType.REWARDED_INTERSTITIAL
    /**
     * Has to be assigned before load or showAd, since every callback here reads it and an
     * unassigned lateinit property throws on access.
     */
    override lateinit var listener: AdListener2

    private var rewardedInterstitialAd: RewardedInterstitialAd? = null

    override fun load() {
        // Loading needs a current activity; if there is none, the load is reported as failed.
        val activity = ActivityTracker.currentActivity() ?: return notifyLoadFailed(1235, "Activity is null")
        RewardedInterstitialAd.load(
            activity,
            unitId,
            AdRequest.Builder().build(),
            createLoadCallback()
        )
    }

    override fun showAd(placement: String) {
        // The null check happens inside the activity callback, so it reflects the stored ad at the
        // moment an activity is handed over.
        ActivityTracker.get { activity ->
            if (rewardedInterstitialAd != null) {
                // Passing the wrapper lets RewardListener look up the current listener only when
                // the reward actually arrives.
                rewardedInterstitialAd?.show(activity, RewardListener(this))
            } else {
                listener.onAdFailedToShow(1234, "Ad has not been loaded yet.")
            }
        }
    }

    override fun destroy() {

    }

    /**
     * Only affects an ad that is already loaded. Otherwise the call is logged and dropped, because
     * nothing keeps the data for the next load, so the order must be load, then this call, then
     * showAd.
     */
    fun setServerSideVerificationData(data: String) {
        rewardedInterstitialAd?.let {
            it.setServerSideVerificationOptions(
                ServerSideVerificationOptions.Builder()
                    .setCustomData(data)
                    .build()
            )
        } ?: Logger.log("AdMobRewardedInterstitial", "Failed to set SSV custom data! Rewarded interstitial ad is not loaded yet.")
    }

    /**
     * Mutates the one revenue listener passed in at construction; repeated loads overwrite the
     * same fields with the same type and unit id.
     */
    private fun prepareRevenueListener(): AdMobRevenueListener {
        revenueListener.adType = AdType.REWARDED_INTERSTITIAL
        revenueListener.adUnitId = unitId
        return revenueListener
    }

    private fun createLoadCallback() = LoadCallback()

    private fun createFullScreenCallback() = RewardedInterstitialCallback()

    inner class LoadCallback : RewardedInterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedInterstitialAd) {
            // Saving the ad first means a show or verification call triggered by notifyLoaded
            // already has an ad to act on.
            rewardedInterstitialAd = ad
            ad.fullScreenContentCallback = createFullScreenCallback()
            ad.onPaidEventListener = prepareRevenueListener()
            notifyLoaded()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            notifyLoadFailed(error.code, error.message)
        }
    }

    inner class RewardedInterstitialCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            listener.onAdClosed()
            // After the listener is told the ad closed, the reference is dropped, so a second
            // showAd without a new load reports failure.
            rewardedInterstitialAd = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            listener.onAdFailedToShow(adError.code, adError.message)
            rewardedInterstitialAd = null
        }

        override fun onAdShowedFullScreenContent() {
            // The ad reference is still set at this point, since only dismissal or show failure
            // clears it; missing response info yields nulls.
            val mediationAdapter = rewardedInterstitialAd?.responseInfo?.mediationAdapterClassName
            val responseId = rewardedInterstitialAd?.responseInfo?.responseId
            listener.onAdShown(mediationAdapter, responseId)
            // Stored so paid events that arrive after display can be tagged with this response;
            // the values persist until the next shown ad replaces them.
            revenueListener.mediationAdapter = mediationAdapter
            revenueListener.responseId = responseId
        }
    }

    /**
     * Nested rather than inner, so it holds the wrapper explicitly. Only the fact that a reward
     * was earned is passed on, not the reward item's type or amount.
     */
    internal class RewardListener(private val ad: AdMobRewardedInterstitialAd): OnUserEarnedRewardListener {
        override fun onUserEarnedReward(rewardItem: RewardItem) {
            ad.listener.onRewardEarned()
        }
    }
}
