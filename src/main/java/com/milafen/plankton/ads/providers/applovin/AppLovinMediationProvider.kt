/*
 * Builds the AppLovin ad units that the config assigns to "applovin" and starts the AppLovin MAX
 * SDK with a key read from app metadata. initialize creates a unit only when its unit id is
 * non-empty and its provider field equals "applovin". The getters then hand back those fields,
 * which stay null for units that were never set. onComplete runs right after the SDK initialize
 * call is made, not when InitializationListener fires. It also runs when the key is missing or the
 * SDK is already initialized.
 */
package com.milafen.plankton.ads.providers.applovin

import app.ActivityTracker
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.milafen.plankton.ads.providers.AdProvider
import com.milafen.plankton.ads.providers.applovin.appopen.AppLovinAppOpenAd
import com.milafen.plankton.ads.providers.applovin.banner.AppLovinBannerAd
import com.milafen.plankton.ads.providers.applovin.interstitial.AppLovinInterstitialAd
import com.milafen.plankton.ads.providers.applovin.rewarded.AppLovinRewardedAd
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
class AppLovinMediationProvider @Inject constructor(private val revenueListener: RevenueListener): AdProvider {

    companion object {
        private val TAG = "AppLovinMediationProvider"

        /**
         * Metadata name under which readSdkKey looks up the MAX SDK key.
         */
        private val SDK_KEY_NAME = "com.milafen.MAXSdkKey"
    }

    /**
     * Each unit stays null until initialize sets it. A later initialize call replaces only the
     * units its config enables and leaves the others as they were.
     */
    private var bannerAd: AppLovinBannerAd? = null
    private var interstitialAd: AppLovinInterstitialAd? = null
    private var rewardedAd: AppLovinRewardedAd? = null
    private var appOpenAd: AppLovinAppOpenAd? = null

    override fun getInterstitialAd(): AdHandler? {
        return interstitialAd
    }

    override fun getBannerAd(): BannerAd? {
        return bannerAd
    }

    override fun getRewardedAd(): RewardedAd2? {
        return rewardedAd
    }

    override fun initialize(config: ProviderConfig?, onComplete: () -> Unit) {
        // The !! operators are reached only after the id is found non-empty, so config is non-null
        // there. A null config skips all four units.
        if (!config?.bannerUnitId.isNullOrEmpty() && config?.bannerProvider == "applovin") {
            bannerAd = AppLovinBannerAd(config!!.bannerUnitId!!, revenueListener, config.isBannerAdaptive())
        }
        if (!config?.interstitialUnitId.isNullOrEmpty() && config?.interstitialProvider == "applovin") {
            interstitialAd = AppLovinInterstitialAd(config!!.interstitialUnitId!!, revenueListener)
        }
        if (!config?.rewardedUnitId.isNullOrEmpty() && config?.rewardedProvider == "applovin") {
            rewardedAd = AppLovinRewardedAd(config!!.rewardedUnitId!!, revenueListener)
        }
        if(!config?.appOpenUnitId.isNullOrEmpty() && config?.appOpenProvider == "applovin") {
            appOpenAd = AppLovinAppOpenAd(config!!.appOpenUnitId!!, revenueListener)
        }

        Logger.log(TAG, "Initializing AppLovin MAX mediation...")

        // When the key lookup fails, readSdkKey returns null, so SDK setup is skipped entirely but
        // control still falls through to onComplete.
        readSdkKey()?.let  { sdkKey: String ->
            val sdk = AppLovinSdk.getInstance(ActivityTracker.currentActivity())

            if (sdk.isInitialized) {
                Logger.log(TAG, "AppLovin MAX mediation already initialized! Ignoring initialization...")
                // Returns from the lambda only, so onComplete still runs for the new units.
                return@let
            }

            val initConfig = AppLovinSdkInitializationConfiguration.builder(sdkKey, ActivityTracker.currentActivity())
                .setMediationProvider("max")
                .build()

            // Verbose logging is set before initialize so that the SDK's startup output follows
            // Logger.isVerbose.
            sdk.settings.setVerboseLogging(Logger.isVerbose)
            sdk.initialize(initConfig, InitializationListener(sdk))
        }

        onComplete.invoke()
    }

    /**
     * These return the concrete AppLovin classes rather than the interface types that the
     * overridden getters expose.
     */
    fun getBannerAdInstance(): AppLovinBannerAd? {
        return bannerAd
    }

    fun getInterstitialAdInstance(): AppLovinInterstitialAd? {
        return interstitialAd
    }

    fun getRewardedAdInstance(): AppLovinRewardedAd? {
        return rewardedAd
    }

    /**
     * No AppLovin rewarded-interstitial unit is ever built, so this always returns null.
     */
    override fun getRewardedInterstitialAd(): RewardedInterstitialAdHandler? {
        return null
    }

    override fun getAppOpenAd(): AppOpenAdHandler? {
        return appOpenAd
    }

    /**
     * Only logs the SDK configuration and the mediated networks once startup finishes; nothing in
     * initialize waits for this callback.
     */
    class InitializationListener(private val sdk: AppLovinSdk): AppLovinSdk.SdkInitializationListener {
        override fun onSdkInitialized(configuration: AppLovinSdkConfiguration) {
            Logger.log(TAG, "AppLovin MAX SDK Initialized. Configuration: $configuration", true)
            Logger.log(TAG, sdk.availableMediatedNetworks.toString())
        }
    }

    /**
     * Any exception thrown by the metadata lookup is logged and turned into null.
     */
    private fun readSdkKey(): String? {
        return try {
            ActivityTracker.metaData(SDK_KEY_NAME)
        } catch (e: Exception) {
            Logger.logError(TAG, "Failed to initialize AppLovin MAX mediation! SDK Key not found.")
            null
        }
    }

}
