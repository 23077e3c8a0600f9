// Stand-in for the Google Mobile Ads SDK's rewarded interstitial ad (see com.google.android.gms.ads in stubs/).
package com.google.android.gms.ads.rewardedinterstitial

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.RewardedFullScreenAd

abstract class RewardedInterstitialAdLoadCallback : AdLoadCallback<RewardedInterstitialAd>()

/**
 * The reward here is fixed; the SDK gives the ad unit's configured reward.
 */
class RewardedInterstitialAd private constructor(responseInfo: ResponseInfo) : RewardedFullScreenAd(responseInfo) {
    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: RewardedInterstitialAdLoadCallback) =
            FullScreenAd.load(context, adUnitId, callback, ::RewardedInterstitialAd)
    }
}
