// Stand-in for the Google Mobile Ads SDK's app open ad (see com.google.android.gms.ads in stubs/).
package com.google.android.gms.ads.appopen

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenAd
import com.google.android.gms.ads.ResponseInfo

class AppOpenAd private constructor(responseInfo: ResponseInfo) : FullScreenAd(responseInfo) {

    abstract class AppOpenAdLoadCallback : AdLoadCallback<AppOpenAd>()

    /**
     * Shows nothing and dismisses at once; the SDK waits for the user to close the ad.
     */
    fun show(activity: Activity) = present()

    companion object {
        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, callback: AppOpenAdLoadCallback) =
            FullScreenAd.load(context, adUnitId, callback, ::AppOpenAd)
    }
}
