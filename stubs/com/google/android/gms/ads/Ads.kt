// Stand-in for the Google Mobile Ads SDK (package com.google.android.gms.ads): no ads are fetched. A unit id of
// AdMob's form (ca-app-pub-<digits>/<digits>) loads, any other fails with code 1 (invalid request), and
// every load fails with code 2 (network error) while the device has no network. Every response
// gets a fresh id. A banner reports its impression and a paid event once it is on screen; a full-screen ad reports
// shown, a paid event, a reward where it has one, then dismissed, and fails a second show.
package com.google.android.gms.ads

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import java.util.UUID

private val UNIT_ID = Regex("ca-app-pub-\\d+/\\d+")

/** Answers on the main looper, as the SDK does: the response, the invalid request error, or the network error. */
internal fun request(context: Context, unitId: String?, onLoaded: (ResponseInfo) -> Unit, onFailed: (LoadAdError) -> Unit) {
    Handler(Looper.getMainLooper()).post {
        val network = context.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo
        when {
            unitId == null || !UNIT_ID.matches(unitId) -> onFailed(LoadAdError(1, "Invalid request: ad unit id $unitId is not of AdMob's form."))
            network?.isConnected != true -> onFailed(LoadAdError(2, "Network error: no internet connection."))
            else -> onLoaded(ResponseInfo())
        }
    }
}

/** What one impression pays: a cent per thousand. */
internal fun impressionValue() = AdValue(1, "USD", 10)

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdSize(320, 50)

        /** As wide as asked, and a tenth of the screen's height, from 50 to 90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (context.resources.configuration.screenHeightDp / 10).coerceIn(50, 90))
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

class ResponseInfo internal constructor() {
    val responseId: String = UUID.randomUUID().toString()
    val mediationAdapterClassName: String = "com.google.ads.mediation.admob.AdMobAdapter"
}

class AdValue(val precisionType: Int, val currencyCode: String, val valueMicros: Long)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}

abstract class AdLoadCallback<AdT> {
    open fun onAdLoaded(ad: AdT) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
    open fun onAdImpression() {}
    open fun onAdClicked() {}
    open fun onAdOpened() {}
    open fun onAdClosed() {}
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdDismissedFullScreenContent() {}
}

/** What the full-screen ads share: one response each, shown at most once. */
abstract class FullScreenAd internal constructor(val responseInfo: ResponseInfo) {
    var fullScreenContentCallback: FullScreenContentCallback? = null
    var onPaidEventListener: OnPaidEventListener? = null
    private var shown = false

    protected fun present(reward: (() -> Unit)? = null) {
        val callback = fullScreenContentCallback
        if (shown) {
            callback?.onAdFailedToShowFullScreenContent(AdError(3, "The ad has already been shown."))
            return
        }
        shown = true
        callback?.onAdShowedFullScreenContent()
        onPaidEventListener?.onPaidEvent(impressionValue())
        reward?.invoke()
        callback?.onAdDismissedFullScreenContent()
    }

    companion object {
        internal fun <AdT> load(context: Context, unitId: String, callback: AdLoadCallback<AdT>, create: (ResponseInfo) -> AdT) =
            request(context, unitId, { callback.onAdLoaded(create(it)) }, callback::onAdFailedToLoad)
    }
}

/** What the rewarded full-screen ads add: server-side verification options, and one unit of "reward" when shown. */
abstract class RewardedFullScreenAd internal constructor(responseInfo: ResponseInfo) : FullScreenAd(responseInfo) {
    private var options: ServerSideVerificationOptions? = null

    fun setServerSideVerificationOptions(options: ServerSideVerificationOptions) {
        this.options = options
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) =
        present { listener.onUserEarnedReward(RewardItem("reward", 1)) }
}

class AdView(context: Context) : View(context) {
    var adUnitId: String? = null
    var adSize: AdSize? = null
    var adListener: AdListener? = null
    var onPaidEventListener: OnPaidEventListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    private var destroyed = false
    private var impressed = false

    fun loadAd(adRequest: AdRequest) {
        request(context, adUnitId, { response ->
            if (!destroyed) {
                responseInfo = response
                impressed = false
                adListener?.onAdLoaded()
                if (isAttachedToWindow) impression()
            }
        }, { error -> if (!destroyed) adListener?.onAdFailedToLoad(error) })
    }

    fun destroy() {
        destroyed = true
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        impression()
    }

    /** Once a response is on screen. */
    private fun impression() {
        if (responseInfo == null || destroyed || impressed) return
        impressed = true
        adListener?.onAdImpression()
        onPaidEventListener?.onPaidEvent(impressionValue())
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = adSize ?: AdSize.BANNER
        val density = resources.displayMetrics.density
        setMeasuredDimension((size.width * density).toInt(), (size.height * density).toInt())
    }
}
