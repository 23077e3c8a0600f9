/*
 * Wraps a MAX app-open ad for one unit id and forwards its MAX callbacks to the assigned
 * AdListener2. load needs a current activity; it destroys any previous ad and starts a fresh load.
 * showAd shows the ad currently held. AppOpenAdListener forwards each callback and drops the ad
 * once it has been displayed.
 */
package com.milafen.plankton.ads.providers.applovin.appopen

import app.ActivityTracker
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.applovin.AbstractAppLovinProvider
import com.milafen.plankton.ads.providers.applovin.RevenueListener
import com.milafen.plankton.ads.types.AppOpenAdHandler

class AppLovinAppOpenAd(private val unitId: String, private val revenueListener: RevenueListener):
    AbstractAppLovinProvider(), AppOpenAdHandler {

    override lateinit var listener: AdListener2
    private var ad: MaxAppOpenAd? = null

    override val adType = AdType.APP_OPEN

    /**
     * Each call builds a new MaxAppOpenAd and destroys the previous one. listener is
     * lateinit and must be assigned before this or showAd runs.
     */
    override fun load() {
        val activity = ActivityTracker.currentActivity()
        // Without an activity no ad is built and the existing ad, if any, is kept, while listener
        // receives code 1235.
        if (activity != null) {
            // Destroying the old ad first keeps at most one MaxAppOpenAd alive per wrapper.
            ad?.destroy()
            this.ad = MaxAppOpenAd(this.unitId, activity).apply {
                setListener(createAdListener())
                setRevenueListener(revenueListener)
                loadAd()
            }
        } else {
            listener.onAdLoadFailed(1235, "Activity is null")
        }
    }

    override fun showAd(placement: String) {
        // showAd returns Unit, so the elvis branch runs only when ad is null: before any load,
        // after a display, or after destroy.
        ad?.showAd(placement)
            ?: run { listener.onAdFailedToShow(1234, "Ad has not been loaded yet.") }
    }

    override fun destroy() {
        ad?.destroy()
        ad = null
    }

    /**
     * Each call returns a new inner listener tied to this wrapper, so its callbacks read whatever
     * listener is assigned when they fire.
     */
    fun createAdListener() = AppOpenAdListener()

    inner class AppOpenAdListener: MaxAdListener {
        override fun onAdDisplayed(ad: MaxAd) {
            listener.onAdShown(ad.networkName)
            // Clearing the ad after display means each load can be shown only once, and the next
            // showAd fails until load runs again.
            this@AppLovinAppOpenAd.ad = null
        }

        override fun onAdClicked(ad: MaxAd) {
            listener.onAdClicked()
        }

        // A display failure leaves ad set, so showAd can be tried again without reloading.
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            listener.onAdFailedToShow(error.code, error.message)
        }

        override fun onAdHidden(ad: MaxAd) {
            listener.onAdClosed()
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            listener.onAdLoadFailed(error.code, error.message)
        }

        override fun onAdLoaded(ad: MaxAd) {
            listener.onAdLoaded()
        }
    }
}
