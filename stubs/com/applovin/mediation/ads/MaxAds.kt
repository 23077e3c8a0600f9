// Stand-in for the AppLovin MAX SDK's ad classes (package com.applovin.mediation.ads): no ads are fetched. A load
// fails before the SDK is initialized, for a blank unit id, and with -1009 while the device has no network; otherwise
// it loads on the main looper. A full-screen ad reports displayed, its revenue, a reward where it has one, then hidden,
// and fails a second show; a banner reports displayed and its revenue once it is on screen.
package com.applovin.mediation.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.sdk.AppLovinSdk

/** What one impression pays, in US dollars: a cent per thousand. */
private const val IMPRESSION_REVENUE = 0.00001

private fun request(context: Context, unitId: String, format: MaxAdFormat, listener: MaxAdListener?, onLoaded: (MaxAd) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        val network = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo
        when {
            !AppLovinSdk.getInstance(context).isInitialized -> listener?.onAdLoadFailed(unitId, MaxError(-5601, "The SDK is not initialized."))
            unitId.isBlank() -> listener?.onAdLoadFailed(unitId, MaxError(-5603, "The ad unit id is blank."))
            network?.isConnected != true -> listener?.onAdLoadFailed(unitId, MaxError(-1009, "No internet connection."))
            else -> MaxAd(unitId, format, AppLovinSdk.NETWORK, IMPRESSION_REVENUE).let { onLoaded(it); listener?.onAdLoaded(it) }
        }
    }
}

/** What the full-screen ads share: one loaded ad at a time, shown at most once. */
abstract class MaxFullscreenAd internal constructor(private val adUnitId: String, internal var context: Context, private val format: MaxAdFormat) {
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private var loaded: MaxAd? = null

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun loadAd() = request(context, adUnitId, format, listener) { loaded = it }

    fun showAd(placement: String?) {
        val ad = loaded ?: return run {
            listener?.onAdDisplayFailed(MaxAd(adUnitId, format, AppLovinSdk.NETWORK, 0.0), MaxError(-24, "The ad is not ready."))
        }
        loaded = null
        listener?.onAdDisplayed(ad)
        revenueListener?.onAdRevenuePaid(ad)
        (listener as? MaxRewardedAdListener)?.onUserRewarded(ad, MaxReward("reward", 1))
        listener?.onAdHidden(ad)
    }

    fun destroy() {
        loaded = null
        listener = null
    }
}

class MaxAppOpenAd(adUnitId: String, context: Context) : MaxFullscreenAd(adUnitId, context, MaxAdFormat.APP_OPEN)

class MaxInterstitialAd(adUnitId: String, context: Context) : MaxFullscreenAd(adUnitId, context, MaxAdFormat.INTERSTITIAL)

class MaxRewardedAd private constructor(adUnitId: String, context: Context) : MaxFullscreenAd(adUnitId, context, MaxAdFormat.REWARDED) {
    companion object {
        private val instances = HashMap<String, MaxRewardedAd>()

        /** One rewarded ad per unit id, working in the latest context given. */
        @JvmStatic
        fun getInstance(adUnitId: String, context: Context): MaxRewardedAd = synchronized(instances) {
            instances.getOrPut(adUnitId) { MaxRewardedAd(adUnitId, context) }.also { it.context = context }
        }
    }
}

class MaxAdView(private val adUnitId: String, context: Context) : View(context) {
    private var listener: MaxAdListener? = null
    private var revenueListener: MaxAdRevenueListener? = null
    private val extraParameters = HashMap<String, String?>()
    private var loaded: MaxAd? = null
    private var displayed = false

    fun setListener(listener: MaxAdListener) {
        this.listener = listener
    }

    fun setRevenueListener(listener: MaxAdRevenueListener) {
        revenueListener = listener
    }

    fun setExtraParameter(key: String, value: String?) {
        extraParameters[key] = value
    }

    fun loadAd() = request(context, adUnitId, MaxAdFormat.BANNER, listener) {
        loaded = it
        displayed = false
        if (isAttachedToWindow) display(it)
    }

    fun destroy() {
        loaded = null
        listener = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loaded?.takeIf { !displayed }?.let(::display)
    }

    private fun display(ad: MaxAd) {
        displayed = true
        listener?.onAdDisplayed(ad)
        revenueListener?.onAdRevenuePaid(ad)
    }

    /** 50 dp high, or 90 dp on a screen 728 dp wide or more; adaptive banners take the whole width. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val screenWidth = resources.configuration.screenWidthDp
        val width = if (extraParameters["adaptive_banner"] == "true") screenWidth else if (screenWidth >= 728) 728 else 320
        setMeasuredDimension((width * density).toInt(), ((if (screenWidth >= 728) 90 else 50) * density).toInt())
    }
}
