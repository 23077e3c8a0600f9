/*
 * Loads a LevelPlay banner view for one ad unit and relays its events to the assigned AdListener2
 * and to the base provider. Each load discards any earlier view through destroy, builds a new view
 * with a fixed or adaptive size, starts its load and attaches it at once, so showAd has nothing to
 * do. A successful load is therefore reported as both loaded and shown. Load failures go to both
 * the listener and notifyLoadFailed.
 */
package com.milafen.plankton.ads.providers.levelplay.banner

import android.widget.RelativeLayout
import app.ActivityTracker
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.data.BannerPosition
import com.milafen.plankton.ads.providers.levelplay.LevelPlayProvider
import com.milafen.plankton.ads.types.BannerAd
import com.milafen.plankton.internal.PlanktonApplication
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener

/**
 * LevelPlay banner ad.
 */
class LevelPlayBannerProvider(
    private val unitId: String,
    override var isAdaptive: Boolean
) : LevelPlayProvider(), BannerAd {

    /**
     * Must be assigned before load; a load callback arriving while it is unset throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var listener: AdListener2
    override var container: RelativeLayout? = null
    override var position: BannerPosition = BannerPosition.BOTTOM
    override val adType: AdType = AdType.BANNER

    private var adView: LevelPlayBannerAdView? = null

    override fun load() {
        // A view left from an earlier load is passed to destroy first, so adView refers to at most
        // one live banner.
        adView?.let { destroy() }

        val v = LevelPlayBannerAdView(PlanktonApplication.instance, unitId).also { v ->
            // Map adaptive size if requested.
            v.setAdSize(createAdSize())
            // The listener is set before loadAd so that every callback of this load reaches
            // bannerListener.
            v.setBannerListener(bannerListener)
            v.loadAd()
        }
        adView = v

        // The view is attached right after loadAd, before any result arrives, which is why showAd
        // is empty.
        attachView(v)
    }

    fun createAdSize(): LevelPlayAdSize {
        return if (isAdaptive) {
            // Asking for adaptive falls back to the fixed BANNER size whenever the SDK returns
            // null.
            LevelPlayAdSize.createAdaptiveAdSize(PlanktonApplication.instance) ?: LevelPlayAdSize.BANNER
        } else {
            LevelPlayAdSize.BANNER
        }
    }

    // The banner is attached when loaded; the placement is not used.
    override fun showAd(placement: String) {}

    /**
     * Shared by every view this provider creates, so callbacks from any load go through the same
     * mapping.
     */
    private val bannerListener = object : LevelPlayBannerAdViewListener {
        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            listener.onAdLoaded()
            // The view is already on screen, so a load also counts as a show and reports the
            // serving network.
            listener.onAdShown(adInfo.adNetwork)
            notifyAdLoaded()
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            listener.onAdLoadFailed(error.errorCode, error.errorMessage)
            notifyLoadFailed(error.errorCode, error.errorMessage)
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            listener.onAdClicked()
        }

        override fun onAdDisplayFailed(adInfo: LevelPlayAdInfo, error: LevelPlayAdError) {
            listener.onAdFailedToShow(error.errorCode, error.errorMessage)
        }
    }

    override fun destroy() {
        // Teardown runs inside the ActivityTracker callback, so it takes effect only when that
        // callback runs.
        ActivityTracker.get { activity ->
            onDetach()
            adView?.destroy()
            adView = null
        }
    }
}
