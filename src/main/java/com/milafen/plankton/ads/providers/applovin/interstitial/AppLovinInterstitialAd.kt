/*
 * AppLovin MAX interstitial unit. Each load destroys any earlier MaxInterstitialAd and builds a
 * new one on the current activity, with an inner listener and the shared revenue listener. showAd
 * shows the held ad, or reports failure 1234 when none is held. Once an ad is displayed its
 * reference is dropped, so every show needs a fresh load.
 */
package com.milafen.plankton.ads.providers.applovin.interstitial

import app.ActivityTracker
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.applovin.AbstractAppLovinProvider
import com.milafen.plankton.ads.providers.applovin.RevenueListener
import com.milafen.plankton.ads.types.AdHandler

class AppLovinInterstitialAd(private val unitId: String, private val revenueListener: RevenueListener):
    AbstractAppLovinProvider(), AdHandler {

    override lateinit var listener: AdListener2
    override val adType = AdType.INTERSTITIAL
    private var ad: MaxInterstitialAd? = null

    override fun load() {
        val activity = ActivityTracker.currentActivity()
        if (activity != null) {
            ad?.destroy()
            this.ad = MaxInterstitialAd(this.unitId, activity).apply {
                setListener(InterstitialListener())
                setRevenueListener(revenueListener)
                loadAd()
            }
        } else {
            listener.onAdLoadFailed(1235, "Activity is null")
        }
    }

    override fun showAd(placement: String) {
        // MAX's showAd returns Unit, so the elvis branch runs only when ad is null: never loaded,
        // destroyed, or already displayed.
        ad?.showAd(placement)
            ?: run { listener.onAdFailedToShow(1234, "Ad has not been loaded yet.") }
    }

    /**
     * Afterwards showAd reports 1234 until the next load.
     */
    override fun destroy() {
        ad?.destroy()
        ad = null
    }

    inner class InterstitialListener: MaxAdListener {
        override fun onAdDisplayed(ad: MaxAd) {
            listener.onAdShown(ad.networkName)
            // Each load can be shown only once.
            this@AppLovinInterstitialAd.ad = null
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
            // The base class hears of the failure before the listener does.
            updateFromError(error.code, error.message)
            listener.onAdLoadFailed(error.code, error.message)
        }

        override fun onAdLoaded(ad: MaxAd) {
            enable()
            listener.onAdLoaded()
        }
    }
}
