/*
 * Contract for one mediation network. initialize builds the units that the config assigns to this
 * network and must call onComplete. UnityBridge attaches listeners inside onComplete, and
 * afterwards each getter returns its unit, or null where none was assigned.
 */
package com.milafen.plankton.ads.providers

import com.milafen.plankton.ads.types.AdHandler
import com.milafen.plankton.ads.types.AppOpenAdHandler
import com.milafen.plankton.ads.types.BannerAd
import com.milafen.plankton.ads.types.RewardedAd2
import com.milafen.plankton.ads.types.RewardedInterstitialAdHandler
import com.milafen.plankton.internal.data.ProviderConfig

/**
 * One ad network's mediation: makes the units that the config gives to it.
 */
interface AdProvider {
    fun initialize(config: ProviderConfig?, onComplete: () -> Unit)
    fun getBannerAd(): BannerAd?
    fun getInterstitialAd(): AdHandler?
    fun getRewardedAd(): RewardedAd2?
    fun getAppOpenAd(): AppOpenAdHandler?
    fun getRewardedInterstitialAd(): RewardedInterstitialAdHandler?
}
