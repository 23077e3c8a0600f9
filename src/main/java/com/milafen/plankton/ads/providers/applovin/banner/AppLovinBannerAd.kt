/*
 * AppLovin MAX banner unit. load builds a fresh MaxAdView on the current activity and wires it to
 * an inner listener and the shared revenue listener. When MAX reports the load, the view is placed
 * in the BannerAd container through attachView. destroy detaches the container and destroys the
 * view on the activity's UI thread. Load outcomes also reach the base class's enable or
 * updateFromError, and each MAX event is relayed to the AdListener2 that UnityBridge assigns.
 */
package com.milafen.plankton.ads.providers.applovin.banner

import android.widget.RelativeLayout
import app.ActivityTracker
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.data.BannerPosition
import com.milafen.plankton.ads.providers.applovin.AbstractAppLovinProvider
import com.milafen.plankton.ads.providers.applovin.RevenueListener
import com.milafen.plankton.ads.types.BannerAd

class AppLovinBannerAd(
    private val unitId: String,
    private val revenueListener: RevenueListener,
    override var isAdaptive: Boolean
): AbstractAppLovinProvider(), BannerAd {

    /**
     * Must be set before load, as UnityBridge does in initialize's onComplete; any callback that
     * reaches it unset throws UninitializedPropertyAccessException.
     */
    override lateinit var listener: AdListener2
    override var container: RelativeLayout? = null
    /**
     * UnityBridge overwrites this default with its stored bannerPosition after initialize and on
     * setBannerPosition.
     */
    override var position: BannerPosition = BannerPosition.BOTTOM
    override val adType = AdType.BANNER
    private var adView: MaxAdView? = null

    override fun load() {
        val activity = ActivityTracker.currentActivity()
        if (activity != null) {
            // Only one view is kept, so an earlier one is taken down first.
            adView?.let { destroy() }
            adView = MaxAdView(unitId, activity).apply {
                // Passes the config's bannerAdaptive flag as the text "true" or "false".
                setExtraParameter("adaptive_banner", isAdaptive.toString())
                setListener(BannerListener())
                setRevenueListener(revenueListener)
                loadAd()
            }
        } else {
            // Code 1235 means no activity is tracked; the other AppLovin units use the same code.
            listener.onAdLoadFailed(1235, "Activity is null")
        }
    }

    // The banner is placed when it loads; the placement is not used.
    override fun showAd(placement: String) {}

    /**
     * The block runs on the activity's UI thread, or later, once an activity is created or
     * resumed.
     */
    override fun destroy() {
        ActivityTracker.get {
            onDetach()
            adView?.destroy()
            adView = null
        }
    }

    inner class BannerListener: MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            enable()
            listener.onAdLoaded()
            // Attaches whatever view is held at that moment; after destroy the field is null and
            // nothing is attached.
            adView?.let { attachView(it) }
        }

        override fun onAdDisplayed(ad: MaxAd) {
            // MAX supplies no response id here, so only the network name is passed on.
            listener.onAdShown(ad.networkName)
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            updateFromError(error.code, error.message)
            listener.onAdLoadFailed(error.code, error.message)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            listener.onAdFailedToShow(error.code, error.message)
        }

        override fun onAdClicked(ad: MaxAd) {
            listener.onAdClicked()
        }

        override fun onAdHidden(ad: MaxAd) {
            listener.onAdClosed()
        }

        /**
         * Expand and collapse events are not forwarded.
         */
        override fun onAdExpanded(ad: MaxAd) {}

        override fun onAdCollapsed(ad: MaxAd) {}
    }
}
