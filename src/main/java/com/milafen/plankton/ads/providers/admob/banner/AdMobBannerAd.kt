/*
 * Builds a banner AdView and attaches it through the AdMobAdProvider base. load replaces any
 * existing view with a new one sized by getAdSize, wires the paid-event and ad listeners, then
 * requests an ad. On success the listener is told, the revenue data is recorded and the view goes
 * to attachView. On failure both the listener and the base's onLoadFailed are told, and the view
 * is dropped. Closing the ad and destroy both run onDetach and release the view inside
 * ActivityTracker.get.
 */
package com.milafen.plankton.ads.providers.admob.banner

import app.ActivityTracker
import android.util.DisplayMetrics
import android.widget.RelativeLayout
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.data.BannerPosition
import com.milafen.plankton.ads.providers.admob.AdMobAdProvider
import com.milafen.plankton.ads.providers.admob.AdMobRevenueListener
import com.milafen.plankton.ads.types.BannerAd
import com.milafen.plankton.internal.PlanktonApplication
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

internal class AdMobBannerAd(
    private val unitId: String,
    private val revenueListener: AdMobRevenueListener,
    override var isAdaptive: Boolean
) : AdMobAdProvider(), BannerAd {

    override var container: RelativeLayout? = null
    override lateinit var listener: AdListener2
    override val adType: AdType
        get() = AdType.BANNER

    override var position: BannerPosition = BannerPosition.BOTTOM

    private var adView: AdView? = null

    override fun load() {
        // An earlier view is handed to destroy before the new one is built.
        if (adView != null) destroy()
        // The view is built on the application instance rather than on an activity.
        adView = AdView(PlanktonApplication.instance).apply {
            adUnitId = unitId
            adSize = this@AdMobBannerAd.getAdSize()
        }
        registerListeners()
        // The elvis branch runs only if adView is null here, and it reports code -1 through
        // handleFailure.
        adView?.loadAd(AdRequest.Builder().build())
            ?: handleFailure(-1, "AdView is null")
    }

    private fun getAdSize(): AdSize {
        return if (isAdaptive) {
            // With no current activity to measure, the banner takes the standard size.
            val context = ActivityTracker.currentActivity() ?: return AdSize.BANNER
            val display = context.windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            display.getMetrics(outMetrics)

            val density = outMetrics.density
            val container = this.container
            var adWidthPixels = container?.width?.toFloat()

            // If the container is null or the width is zero, meaning it's not measured yet,
            // fallback to the device width.
            adWidthPixels?.takeIf { it != 0f } ?: kotlin.run {
                adWidthPixels = outMetrics.widthPixels.toFloat()
            }
            // For example, a 1080 px container at density 2.75 gives 1080 / 2.75 = 392.7, which
            // toInt truncates to 392 dp.
            val adWidth = ((adWidthPixels ?: 0f) / density).toInt()
            // The adaptive height is chosen for that dp width in the current orientation.
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        } else AdSize.BANNER
    }

    private fun registerListeners() {
        // The shared revenue listener is stamped with this banner's type and unit id before it is
        // attached as the paid-event listener.
        revenueListener.adType = adType
        revenueListener.adUnitId = unitId
        adView?.onPaidEventListener = revenueListener
        adView?.adListener = object : AdListener() {

            override fun onAdImpression() {
                val mediationAdapterClassName = adView?.responseInfo?.mediationAdapterClassName
                val responseId = adView?.responseInfo?.responseId
                listener.onAdShown(mediationAdapterClassName, responseId)
            }

            override fun onAdLoaded() {
                // The listener hears of the load before the size refresh and before the view is
                // attached.
                listener.onAdLoaded()
                refreshSize()
                // The adapter name and response id come from the view's response info after it has
                // loaded.
                revenueListener.mediationAdapter = adView?.responseInfo?.mediationAdapterClassName
                revenueListener.responseId = adView?.responseInfo?.responseId
                attachAd()
            }

            override fun onAdClicked() {
                listener.onAdClicked()
            }

            override fun onAdOpened() {
            }

            override fun onAdClosed() {
                listener.onAdClosed()
                // Closing also tears the view down, so showing another banner needs a fresh load.
                destroy()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                handleFailure(error.code, error.message)
            }
        }
    }

    private fun handleFailure(code: Int, message: String) {
        listener.onAdLoadFailed(code, message)
        onLoadFailed(code, message)
        // Dropping the view lets the next load start without calling destroy.
        adView?.destroy()
        adView = null
    }

    /**
     * Attaches the internal adView
     */
    private fun attachAd() = adView?.let(this::attachView) ?: kotlin.run {
        // If no view exists when attaching, the listener gets code 1234 instead.
        listener.onAdFailedToShow(1234, "Ad has not been loaded yet.")
    }

    override fun showAd(placement: String) {
    }

    override fun destroy() {
        ActivityTracker.get {
            // onDetach and the view release both happen in the callback that ActivityTracker.get
            // runs.
            onDetach()
            adView?.destroy()
            adView = null
        }
    }

    companion object {
        const val TAG = "AdMobBanner"
    }
}
