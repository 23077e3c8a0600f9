package com.milafen.plankton.internal.data

import org.json.JSONObject

/**
 * The ad set-up that Unity hands over as JSON: for each ad type, its unit id and the provider
 * that serves it ("admob", "applovin" or "levelplay"). A missing key reads as null.
 */
class ProviderConfig(configJson: String) {
    private val json = JSONObject(configJson)

    val bannerUnitId = text("bannerUnitId")
    val bannerProvider = text("bannerProvider")
    val interstitialUnitId = text("interstitialUnitId")
    val interstitialProvider = text("interstitialProvider")
    val rewardedUnitId = text("rewardedUnitId")
    val rewardedProvider = text("rewardedProvider")
    val appOpenUnitId = text("appOpenUnitId")
    val appOpenProvider = text("appOpenProvider")
    val rewardedInterstitialUnitId = text("rewardedInterstitialUnitId")
    val rewardedInterstitialProvider = text("rewardedInterstitialProvider")

    fun isBannerAdaptive() = json.optBoolean("bannerAdaptive")

    private fun text(key: String): String? = if (json.isNull(key)) null else json.getString(key)
}
