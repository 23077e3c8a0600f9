// Stand-in for the Google Mobile Ads SDK's rewarded ad (see com.google.android.gms.ads in stubs/). The reward is one
// unit of "reward"; server-side verification options are kept on the ad that they are set on.
package com.google.android.gms.ads.rewarded

import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.RewardedFullScreenAd

class RewardItem(val type: String, val amount: Int)

class ServerSideVerificationOptions private constructor(val customData: String?) {
    class Builder {
        private var customData: String? = null

        fun setCustomData(customData: String) = apply { this.customData = customData }

        fun build() = ServerSideVerificationOptions(customData)
    }
}

abstract class RewardedAdLoadCallback : AdLoadCallback<RewardedAd>()

class RewardedAd private constructor(responseInfo: ResponseInfo) : RewardedFullScreenAd(responseInfo) {
    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: RewardedAdLoadCallback) =
            FullScreenAd.load(context, adUnitId, callback, ::RewardedAd)
    }
}
