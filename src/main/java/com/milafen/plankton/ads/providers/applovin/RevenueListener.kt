/*
 * Reports each MAX paid event to Unity. It maps the MAX format onto AdType, passes the revenue as
 * MAX gives it, labels the currency USD and sends no response id.
 */
package com.milafen.plankton.ads.providers.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.internal.unity.UnityBridge
import javax.inject.Inject

/**
 * Shared by the AppLovin units; MAX revenue is in US dollars.
 */
class RevenueListener @Inject constructor() : MaxAdRevenueListener {

    override fun onAdRevenuePaid(ad: MaxAd) {
        // Any format other than banner, rewarded or app open is reported as INTERSTITIAL.
        val adType = when (ad.format) {
            MaxAdFormat.BANNER -> AdType.BANNER
            MaxAdFormat.REWARDED -> AdType.REWARDED
            MaxAdFormat.APP_OPEN -> AdType.APP_OPEN
            else -> AdType.INTERSTITIAL
        }
        UnityBridge.UnityBridgeCallbacks.instance.onAdRevenuePaid(adType, ad.adUnitId, ad.networkName, null, ad.revenue, "USD")
    }
}
