/*
 * Wraps one AdMob rewarded unit. load asks for an ad using the current activity, and the load
 * callback keeps it and hooks up the full-screen and paid-event listeners. showAd presents the ad
 * with a listener that forwards the earned reward. The stored ad is set on a successful load and
 * cleared on dismissal or show failure, so verification data can only be attached between those
 * two points. The revenue listener is shared across loads and is updated both when an ad loads and
 * when one is shown.
 */
package com.milafen.plankton.ads.providers.admob.rewarded

import app.ActivityTracker
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.admob.AdMobAdProvider
import com.milafen.plankton.ads.providers.admob.AdMobRevenueListener
import com.milafen.plankton.ads.types.RewardedAd2
import com.milafen.plankton.internal.helper.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions

internal class AdMobRewardedAd(
    private val unitId: String,
    private val revenueListener: AdMobRevenueListener
) : AdMobAdProvider(), RewardedAd2 {

    override val adType: AdType
        get() = AdType.REWARDED
    /**
     * Must be set before load or showAd; the callbacks and RewardListener read it, and a lateinit
     * property throws if read unassigned.
     */
    override lateinit var listener: AdListener2

    private var rewardedAd: RewardedAd? = null

    override fun load() {
        // Loading needs a current activity; if there is none, the load is reported as failed.
        val activity = ActivityTracker.currentActivity() ?: return notifyLoadFailed(1235, "Activity is null")
        RewardedAd.load(
            activity,
            unitId,
            AdRequest.Builder().build(),
            createLoadCallback()
        )
    }

    override fun showAd(placement: String) {
        ActivityTracker.get { activity ->
            if (rewardedAd != null) {
                // `this` here is the wrapper, so RewardListener reads the listener at reward time
                // rather than capturing it at show time.
                rewardedAd?.show(activity, RewardListener(this))
            } else {
                listener.onAdFailedToShow(1234, "Ad has not been loaded yet.")
            }
        }
    }

    override fun destroy() {

    }

    /**
     * Applies custom data to the currently loaded ad's server-side verification options. With no
     * ad loaded it only logs, and the data is not kept for a later load, so callers must call it
     * after the load succeeds and before showing.
     */
    fun setServerSideVerificationData(data: String) {
        rewardedAd?.let {
            it.setServerSideVerificationOptions(
                ServerSideVerificationOptions.Builder()
                    .setCustomData(data)
                    .build()
            )
        } ?: Logger.log("AdMobRewarded", "Failed to set SSV custom data! Rewarded ad is not loaded yet.")
    }

    /**
     * Tags the shared revenue listener with the rewarded type and this unit id at load time;
     * because the object is shared, the last writer's values win.
     */
    private fun prepareRevenueListener(): AdMobRevenueListener {
        revenueListener.adType = AdType.REWARDED
        revenueListener.adUnitId = unitId
        return revenueListener
    }

    private fun createLoadCallback() = LoadCallback()

    private fun createFullScreenCallback() = RewardedCallback()

    inner class LoadCallback : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            // Stored before notifyLoaded so that anything reacting to the notification can show
            // the ad or set verification data on it.
            rewardedAd = ad
            ad.fullScreenContentCallback = createFullScreenCallback()
            ad.onPaidEventListener = prepareRevenueListener()
            notifyLoaded()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            notifyLoadFailed(error.code, error.message)
        }
    }

    inner class RewardedCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            listener.onAdClosed()
            rewardedAd = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            listener.onAdFailedToShow(adError.code, adError.message)
            rewardedAd = null
        }

        override fun onAdShowedFullScreenContent() {
            // Read from the stored ad, which is still present until dismissal or show failure;
            // both values can be null.
            val mediationAdapter = rewardedAd?.responseInfo?.mediationAdapterClassName
            val responseId = rewardedAd?.responseInfo?.responseId
            listener.onAdShown(mediationAdapter, responseId)
            // Copies the adapter and response id onto the revenue listener after the show, so paid
            // events reported later can be tagged with them until the next shown ad overwrites
            // them.
            revenueListener.mediationAdapter = mediationAdapter
            revenueListener.responseId = responseId
        }
    }

    /**
     * Declared nested, not inner, so it holds the wrapper explicitly. The reward item's type and
     * amount are not forwarded; only the fact that a reward was earned is.
     */
    internal class RewardListener(private val ad: AdMobRewardedAd): OnUserEarnedRewardListener {
        override fun onUserEarnedReward(rewardItem: RewardItem) {
            ad.listener.onRewardEarned()
        }
    }
}
