/*
 * Wraps one AdMob interstitial unit behind the shared ad handler contract. load requests an ad
 * using the current activity. The load callback stores the ad and attaches the full-screen and
 * paid-event listeners, and showAd presents the stored ad. The stored ad is the only mutable
 * state: it is set on a successful load and cleared when the ad is dismissed or fails to show, so
 * load must run again before the next show.
 */
package com.milafen.plankton.ads.providers.admob.interstitial

import app.ActivityTracker
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.admob.AdMobAdProvider
import com.milafen.plankton.ads.providers.admob.AdMobRevenueListener
import com.milafen.plankton.ads.types.AdHandler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class AdMobInterstitialAd(
    private val unitId: String,
    private val revenueListener: AdMobRevenueListener
) : AdMobAdProvider(), AdHandler {

    override val adType: AdType
        get() = AdType.INTERSTITIAL
    /**
     * Must be assigned before load or showAd, because the load and show callbacks call it, and
     * reading a lateinit property before assignment throws.
     */
    override lateinit var listener: AdListener2

    private var interstitialAd: InterstitialAd? = null

    override fun load() {
        // Loading needs a current activity; if there is none, the load is reported as failed.
        val activity = ActivityTracker.currentActivity() ?: return notifyLoadFailed(1235, "Activity is null")
        InterstitialAd.load(
            activity,
            unitId,
            AdRequest.Builder().build(),
            createLoadCallback()
        )
    }

    override fun showAd(placement: String) {
        // The null check runs inside the callback, so it sees the stored ad as it is when an
        // activity is supplied, not when showAd was called.
        ActivityTracker.get { activity ->
            if (interstitialAd != null) {
                interstitialAd?.show(activity)
            } else {
                listener.onAdFailedToShow(1234, "Ad has not been loaded yet.")
            }
        }
    }

    override fun destroy() {

    }

    /**
     * Stamps the shared revenue listener with this ad's type and unit id just before it is
     * attached, so paid events carry them; the same listener object is reused on every load.
     */
    private fun prepareRevenueListener(): AdMobRevenueListener {
        revenueListener.adType = AdType.INTERSTITIAL
        revenueListener.adUnitId = unitId
        return revenueListener
    }

    private fun createLoadCallback() = LoadCallback()

    private fun createFullScreenCallback() = InterstitialCallback()

    inner class LoadCallback : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            // The ad is stored before notifyLoaded runs, so a show started from that notification
            // already finds it.
            interstitialAd = ad
            ad.fullScreenContentCallback = createFullScreenCallback()
            ad.onPaidEventListener = prepareRevenueListener()
            notifyLoaded()
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            notifyLoadFailed(error.code, error.message)
        }
    }

    inner class InterstitialCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            listener.onAdClosed()
            // Clearing the reference after notifying the listener forces a new load before the ad
            // can be shown again.
            interstitialAd = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            listener.onAdFailedToShow(adError.code, adError.message)
            interstitialAd = null
        }

        override fun onAdShowedFullScreenContent() {
            // The stored ad is still set here because it is cleared only on dismissal or show
            // failure; either value may still be null if response info is absent.
            val mediationAdapter = interstitialAd?.responseInfo?.mediationAdapterClassName
            val responseId = interstitialAd?.responseInfo?.responseId
            listener.onAdShown(mediationAdapter, responseId)
        }
    }

}
