/*
 * Entry points that Unity calls statically. The three providers, keyed by name, and the play
 * services are created once with the object. initializeAds stores the parsed config, lets every
 * provider build its units, and gives each unit a UnityAdListener. The ad calls then find a unit
 * by looking up the provider the config names for that type. Play-services calls go through
 * reflection, with failures filtered by annotations. Every answer returns through
 * UnityBridgeCallbacks.
 */
package com.milafen.plankton.internal.unity

import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.data.BannerPosition
import com.milafen.plankton.ads.providers.AdProvider
import com.milafen.plankton.ads.providers.admob.AdMobMediationProvider
import com.milafen.plankton.ads.providers.admob.AdMobRevenueListener
import com.milafen.plankton.ads.providers.admob.rewarded.AdMobRewardedAd
import com.milafen.plankton.ads.providers.admob.rewardedinterstitial.AdMobRewardedInterstitialAd
import com.milafen.plankton.ads.providers.applovin.AppLovinMediationProvider
import com.milafen.plankton.ads.providers.applovin.RevenueListener
import com.milafen.plankton.ads.providers.levelplay.LevelPlayMediationProvider
import com.milafen.plankton.internal.aspect.SecuredAnnotation
import com.milafen.plankton.internal.aspect.UnityCallAnnotation
import com.milafen.plankton.internal.data.ProviderConfig
import com.milafen.plankton.internal.helper.Logger
import com.milafen.plankton.playservices.PlanktonPlayServices
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException
import com.milafen.plankton.ads.types.AdProvider as AdUnit

/**
 * What Unity calls. The providers and the play services are made here once, by hand; every
 * answer goes back to the game object "Plankton" through UnityBridgeCallbacks.
 */
object UnityBridge {
    private const val TAG = "UnityBridge"
    private const val GAME_OBJECT = "Plankton"

    private val playServices = PlanktonPlayServices()
    /**
     * Keyed by String? so the config's nullable provider names can be looked up directly; a null
     * or unknown name finds no provider.
     */
    private val providers: Map<String?, AdProvider> = mapOf(
        "applovin" to AppLovinMediationProvider(RevenueListener()),
        "admob" to AdMobMediationProvider(AdMobRevenueListener()),
        "levelplay" to LevelPlayMediationProvider()
    )
    /**
     * Null until initializeAds runs; while it is null, every ad call finds no unit.
     */
    private var config: ProviderConfig? = null
    private var bannerPosition = BannerPosition.BOTTOM

    /**
     * Makes the units that the config names, and gives each a listener that tells Unity its events.
     */
    @JvmStatic
    fun initializeAds(configJson: String) {
        // JSONObject throws JSONException on malformed input, before any state is changed.
        val config = ProviderConfig(configJson)
        this.config = config
        // All providers see the same config, and each builds only the units assigned to it.
        providers.values.forEach { provider ->
            provider.initialize(config) {
                // Set inside onComplete, so the units already exist. A repeat initialize also
                // gives fresh listeners to units kept from an earlier config.
                listOfNotNull(provider.getAppOpenAd(), provider.getBannerAd(), provider.getInterstitialAd(),
                    provider.getRewardedAd(), provider.getRewardedInterstitialAd())
                    .forEach { it.listener = UnityAdListener(it.adType) }
                // Applies the stored position, so a setBannerPosition made before initializeAds
                // still takes effect.
                provider.getBannerAd()?.position = bannerPosition
            }
        }
    }

    /**
     * The unit of that type from the provider that the config names for it.
     */
    internal fun unit(adType: AdType): AdUnit? {
        val config = config ?: return null
        return when (adType) {
            // For example, with rewardedProvider "applovin", REWARDED resolves to
            // providers["applovin"].getRewardedAd().
            AdType.APP_OPEN -> providers[config.appOpenProvider]?.getAppOpenAd()
            AdType.BANNER -> providers[config.bannerProvider]?.getBannerAd()
            AdType.INTERSTITIAL -> providers[config.interstitialProvider]?.getInterstitialAd()
            AdType.REWARDED -> providers[config.rewardedProvider]?.getRewardedAd()
            AdType.REWARDED_INTERSTITIAL -> providers[config.rewardedInterstitialProvider]?.getRewardedInterstitialAd()
        }
    }

    private fun withUnit(adType: String, block: (AdUnit) -> Unit) {
        // valueOf throws IllegalArgumentException for names such as "interstitial". Because block
        // returns Unit, the error is logged only when no unit is found.
        unit(AdType.valueOf(adType))?.let(block) ?: Logger.logError(TAG, "No $adType ad unit is set up.")
    }

    @JvmStatic
    fun loadAd(adType: String) = withUnit(adType) { it.load() }

    @JvmStatic
    fun showAd(adType: String, placement: String) = withUnit(adType) { it.showAd(placement) }

    @JvmStatic
    fun destroyAd(adType: String) = withUnit(adType) { it.destroy() }

    /**
     * Takes effect on the banner's next placement.
     */
    @JvmStatic
    fun setBannerPosition(position: String) {
        // Any name other than TOP or BOTTOM throws; the stored value is reused by later
        // initializeAds calls.
        bannerPosition = BannerPosition.valueOf(position)
        // Updates the banner of every provider, not only the one the config selects.
        providers.values.forEach { it.getBannerAd()?.position = bannerPosition }
    }

    @JvmStatic
    fun setServerSideVerificationData(adType: String, data: String) {
        // Only AdMob rewarded and rewarded interstitial units accept the data; any other unit, or
        // none, is logged as an error.
        when (val unit = unit(AdType.valueOf(adType))) {
            is AdMobRewardedAd -> unit.setServerSideVerificationData(data)
            is AdMobRewardedInterstitialAd -> unit.setServerSideVerificationData(data)
            else -> Logger.logError(TAG, "No AdMob $adType ad unit takes server-side verification data.")
        }
    }

    /**
     * Calls PlanktonPlayServices' method of that name. Where the method is secured, what it throws
     * is logged instead, and Unity gets the method and message that its UnityCallAnnotation names.
     */
    @JvmStatic
    fun callPlayServices(method: String, vararg args: String) {
        // getMethods includes inherited public methods, and the first match on name and argument
        // count wins, whatever the parameter types. For example, "save" with three arguments picks
        // a three-parameter save. With no match, first throws NoSuchElementException.
        val call = PlanktonPlayServices::class.java.methods.first { it.name == method && it.parameterCount == args.size }
        try {
            // Every argument is a String, so a parameter of another type makes invoke throw
            // IllegalArgumentException, which is not caught here.
            call.invoke(playServices, *args)
        } catch (e: InvocationTargetException) {
            // Unsecured methods rethrow the underlying exception, not the reflection wrapper.
            if (!call.isAnnotationPresent(SecuredAnnotation::class.java)) throw e.targetException
            Logger.logError(TAG, "$method failed!", e.targetException)
            // Unity hears nothing unless methodName is non-empty. When it is, the annotation's own
            // message is sent, not the exception's text.
            call.getAnnotation(UnityCallAnnotation::class.java)?.takeIf { it.methodName.isNotEmpty() }
                ?.let { UnityBridgeCallbacks.instance.send(it.methodName, it.message) }
        }
    }

    /**
     * Each answer is one UnitySendMessage: "true"/"false" where there is one flag, the text for a
     * loaded snapshot, and a JSON object where there are several fields.
     */
    class UnityBridgeCallbacks {
        companion object {
            /**
             * The one instance that all listeners and callers send through.
             */
            val instance = UnityBridgeCallbacks()
        }

        /**
         * Every answer goes to the game object "Plankton".
         */
        fun send(method: String, message: String) = UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message)

        fun onAuthenticated(authenticated: Boolean) = send("OnSignInResult", authenticated.toString())

        fun onSaveResult(success: Boolean) = send("OnSaveResult", success.toString())

        fun onSnapshotData(data: String) = send("OnLoadResult", data)

        /**
         * For example, onServerAuthCode(false) sends {"success":false,"authCode":null}.
         */
        fun onServerAuthCode(success: Boolean, authCode: String? = null) =
            send("OnServerAuthCode", json("success" to success, "authCode" to authCode))

        fun onPlayerInfoResult(success: Boolean, playerId: String? = null, displayName: String? = null) =
            send("OnPlayerInfoResult", json("success" to success, "playerId" to playerId, "displayName" to displayName))

        /**
         * The event fields are put after adType, so a field named adType would replace it.
         */
        fun onAdEvent(method: String, adType: AdType, vararg fields: Pair<String, Any?>) =
            send(method, json("adType" to adType.name, *fields))

        /**
         * value is in whole currency units; AdMob's 1500000 micros arrive here as 1.5.
         */
        fun onAdRevenuePaid(adType: AdType?, adUnitId: String?, network: String?, responseId: String?, value: Double, currency: String) =
            send("OnAdRevenuePaid", json("adType" to adType?.name, "adUnitId" to adUnitId, "network" to network,
                "responseId" to responseId, "value" to value, "currency" to currency))

        private fun json(vararg fields: Pair<String, Any?>) =
            JSONObject().apply { fields.forEach { (key, value) -> put(key, value ?: JSONObject.NULL) } }.toString()
    }
}
