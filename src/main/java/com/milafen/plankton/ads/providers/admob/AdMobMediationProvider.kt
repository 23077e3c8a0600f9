/*
 * Builds AdMob units from the ad config. For each ad type whose provider field reads "admob" and
 * whose unit id is non-empty, initialize makes the matching AdMob unit. All these units share the
 * injected revenue listener. onComplete is called synchronously once every assignment is done.
 * Each getter returns the last unit built for its type, or null if none was.
 */
package com.milafen.plankton.ads.providers.admob

import com.milafen.plankton.ads.providers.AdProvider
import com.milafen.plankton.ads.providers.admob.appopen.AdMobAppOpenAd
import com.milafen.plankton.ads.providers.admob.banner.AdMobBannerAd
import com.milafen.plankton.ads.providers.admob.interstitial.AdMobInterstitialAd
import com.milafen.plankton.ads.providers.admob.rewarded.AdMobRewardedAd
import com.milafen.plankton.ads.providers.admob.rewardedinterstitial.AdMobRewardedInterstitialAd
import com.milafen.plankton.ads.types.AdHandler
import com.milafen.plankton.ads.types.AppOpenAdHandler
import com.milafen.plankton.ads.types.BannerAd
import com.milafen.plankton.ads.types.RewardedAd2
import com.milafen.plankton.ads.types.RewardedInterstitialAdHandler
import com.milafen.plankton.internal.data.ProviderConfig
import com.milafen.plankton.internal.helper.Logger
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AdMobMediationProvider @Inject constructor(private val revenueListener: AdMobRevenueListener): AdProvider {

    companion object {
        private const val TAG = "AdMobMediationProvider"
        private const val NAME = "admob"
    }

    /**
     * Each unit field stays null until a config assigns that type to admob. A later config that
     * names another provider leaves the earlier unit in place, because nothing resets it.
     */
    private var bannerAd: BannerAd? = null
    private var interstitialAd: AdHandler? = null
    private var rewardedAd: RewardedAd2? = null
    private var appOpenAd: AppOpenAdHandler? = null
    private var rewardedInterstitialAd: RewardedInterstitialAdHandler? = null

    override fun getBannerAd() = bannerAd

    override fun getInterstitialAd() = interstitialAd

    override fun getRewardedAd() = rewardedAd

    override fun getAppOpenAd() = appOpenAd

    override fun getRewardedInterstitialAd() = rewardedInterstitialAd

    override fun initialize(config: ProviderConfig?, onComplete: () -> Unit) {
        // As with AppLovin, a unit is made only where the config gives its id to "admob", and a
        // repeat call replaces it.
        unitId(config?.bannerUnitId, config?.bannerProvider)?.let {
            // config is non-null here, because unitId yields null whenever config is null.
            bannerAd = AdMobBannerAd(it, revenueListener, config!!.isBannerAdaptive())
        }
        unitId(config?.interstitialUnitId, config?.interstitialProvider)?.let {
            interstitialAd = AdMobInterstitialAd(it, revenueListener)
        }
        unitId(config?.rewardedUnitId, config?.rewardedProvider)?.let {
            rewardedAd = AdMobRewardedAd(it, revenueListener)
        }
        unitId(config?.appOpenUnitId, config?.appOpenProvider)?.let {
            appOpenAd = AdMobAppOpenAd(it, revenueListener)
        }
        unitId(config?.rewardedInterstitialUnitId, config?.rewardedInterstitialProvider)?.let {
            rewardedInterstitialAd = AdMobRewardedInterstitialAd(it, revenueListener)
        }
        Logger.log(TAG, "AdMob units ready.")
        // Runs on the caller's thread after every field is set, so UnityBridge's listener setup
        // sees all the units.
        onComplete.invoke()
    }

    /**
     * Provider names are compared case-sensitively. For example ("abc", "admob") gives "abc",
     * while ("", "admob") and ("abc", "AdMob") both give null.
     */
    private fun unitId(unitId: String?, provider: String?) = unitId?.takeIf { it.isNotEmpty() && provider == NAME }
}
