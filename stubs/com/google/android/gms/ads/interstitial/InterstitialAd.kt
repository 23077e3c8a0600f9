// Stand-in for the Google Mobile Ads SDK's interstitial ad (see com.google.android.gms.ads in stubs/).
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.ResponseInfo

abstract class InterstitialAdLoadCallback : AdLoadCallback<InterstitialAd>()

class InterstitialAd private constructor(responseInfo: ResponseInfo) : FullScreenAd(responseInfo) {

    fun show(activity: Activity) = present()

    companion object {
        // The request is ignored here; the SDK sends it with the load.
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: InterstitialAdLoadCallback) =
            FullScreenAd.load(context, adUnitId, callback, ::InterstitialAd)
    }
}
