// Stand-in for the AppLovin MAX SDK's mediation types (package com.applovin.mediation).
package com.applovin.mediation

class MaxAdFormat private constructor(val label: String) {
    companion object {
        @JvmField val BANNER = MaxAdFormat("BANNER")
        @JvmField val INTERSTITIAL = MaxAdFormat("INTER")
        @JvmField val REWARDED = MaxAdFormat("REWARDED")
        @JvmField val APP_OPEN = MaxAdFormat("APPOPEN")
    }
}

/**
 * Here MaxAd is a plain class of four values, while in the SDK it is an interface that the SDK
 * itself implements.
 */
class MaxAd(val adUnitId: String, val format: MaxAdFormat, val networkName: String, val revenue: Double)

class MaxError(val code: Int, val message: String)

class MaxReward(val label: String, val amount: Int)

interface MaxAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
}

interface MaxRewardedAdListener : MaxAdListener {
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}

interface MaxAdViewAdListener : MaxAdListener {
    fun onAdExpanded(ad: MaxAd)
    fun onAdCollapsed(ad: MaxAd)
}

fun interface MaxAdRevenueListener {
    fun onAdRevenuePaid(ad: MaxAd)
}
