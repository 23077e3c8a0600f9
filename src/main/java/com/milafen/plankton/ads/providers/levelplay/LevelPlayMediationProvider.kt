/*
 * LevelPlay mediation provider. initialize builds banner, interstitial and rewarded units for each
 * ad type that the config assigns to "levelplay" with a non-empty id. It then starts
 * LevelPlay.init if the manifest holds an app key, and calls onComplete straight away without
 * waiting for the SDK. The init listener only logs, so the units are built and returned whether or
 * not init succeeds. App open and rewarded interstitial are never served here.
 */
package com.milafen.plankton.ads.providers.levelplay

import app.ActivityTracker
import com.milafen.plankton.ads.providers.AdProvider
import com.milafen.plankton.ads.providers.levelplay.banner.LevelPlayBannerProvider
import com.milafen.plankton.ads.providers.levelplay.interstitial.LevelPlayInterstitialProvider
import com.milafen.plankton.ads.providers.levelplay.rewarded.LevelPlayRewardedProvider
import com.milafen.plankton.ads.types.AppOpenAdHandler
import com.milafen.plankton.ads.types.RewardedInterstitialAdHandler
import com.milafen.plankton.internal.PlanktonApplication
import com.milafen.plankton.internal.data.ProviderConfig
import com.milafen.plankton.internal.helper.Logger
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayConfiguration
import com.unity3d.mediation.LevelPlayInitError
import com.unity3d.mediation.LevelPlayInitListener
import com.unity3d.mediation.LevelPlayInitRequest
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LevelPlayMediationProvider @Inject constructor(): AdProvider {

    companion object {
        private const val TAG = "LevelPlayMediationProvider"
        private const val NAME = "levelplay"
        private const val APP_KEY_NAME = "com.milafen.LevelPlayAppKey"
    }

    /**
     * A repeat initialize keeps an existing unit when the new config no longer assigns that type
     * to levelplay.
     */
    private var bannerAd: LevelPlayBannerProvider? = null
    private var interstitialAd: LevelPlayInterstitialProvider? = null
    private var rewardedAd: LevelPlayRewardedProvider? = null

    override fun getBannerAd() = bannerAd

    override fun getInterstitialAd() = interstitialAd

    override fun getRewardedAd() = rewardedAd

    // LevelPlay serves no app open or rewarded interstitial units here.
    override fun getAppOpenAd(): AppOpenAdHandler? = null

    override fun getRewardedInterstitialAd(): RewardedInterstitialAdHandler? = null

    override fun initialize(config: ProviderConfig?, onComplete: () -> Unit) {
        // As with AppLovin, a unit is made only where the config gives its id to "levelplay", and
        // a repeat call replaces it.
        unitId(config?.bannerUnitId, config?.bannerProvider)?.let {
            // config is non-null here, because unitId yields null whenever config is null.
            bannerAd = LevelPlayBannerProvider(it, config!!.isBannerAdaptive())
        }
        unitId(config?.interstitialUnitId, config?.interstitialProvider)?.let {
            interstitialAd = LevelPlayInterstitialProvider(it)
        }
        unitId(config?.rewardedUnitId, config?.rewardedProvider)?.let {
            rewardedAd = LevelPlayRewardedProvider(it)
        }

        // Without an app key, SDK initialization is skipped but onComplete still runs.
        readAppKey()?.let { appKey ->
            Logger.log(TAG, "Initializing LevelPlay...")
            // The outcome arrives only through InitializationListener, which logs it; nothing here
            // waits for it.
            LevelPlay.init(PlanktonApplication.instance, LevelPlayInitRequest.Builder(appKey).build(), InitializationListener())
        }
        // Runs before the init listener has reported, so UnityBridge attaches listeners to units
        // whose SDK may not be ready yet.
        onComplete.invoke()
    }

    /**
     * For example ("abc", "levelplay") gives "abc", while ("", "levelplay") and ("abc",
     * "LevelPlay") give null.
     */
    private fun unitId(unitId: String?, provider: String?) = unitId?.takeIf { it.isNotEmpty() && provider == NAME }

    /**
     * Returns null in two ways. A missing key comes back null from metaData with nothing logged. A
     * thrown exception is caught, logged and turned into null.
     */
    private fun readAppKey(): String? {
        return try {
            ActivityTracker.metaData(APP_KEY_NAME)
        } catch (e: Exception) {
            Logger.logError(TAG, "Failed to initialize LevelPlay! App key not found.")
            null
        }
    }

    /**
     * Only logs. Success is logged with force, so it shows even when Logger is not verbose.
     */
    class InitializationListener: LevelPlayInitListener {
        override fun onInitSuccess(configuration: LevelPlayConfiguration) {
            Logger.log(TAG, "LevelPlay initialized. Configuration: $configuration", true)
        }

        override fun onInitFailed(error: LevelPlayInitError) {
            Logger.logError(TAG, "LevelPlay failed to initialize: ${error.errorCode} ${error.errorMessage}")
        }
    }
}
