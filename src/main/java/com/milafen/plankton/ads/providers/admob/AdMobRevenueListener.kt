package com.milafen.plankton.ads.providers.admob

import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.internal.unity.UnityBridge
import javax.inject.Inject

/**
 * Shared by the AdMob units; each tags it with its own ad before a paid event can arrive.
 */
class AdMobRevenueListener @Inject constructor() : OnPaidEventListener {
    var adType: AdType? = null
    var adUnitId: String? = null
    var mediationAdapter: String? = null
    var responseId: String? = null

    override fun onPaidEvent(adValue: AdValue) {
        UnityBridge.UnityBridgeCallbacks.instance.onAdRevenuePaid(
            adType, adUnitId, mediationAdapter, responseId, adValue.valueMicros / 1_000_000.0, adValue.currencyCode
        )
    }
}
