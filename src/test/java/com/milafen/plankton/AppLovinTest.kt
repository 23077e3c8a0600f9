/*
 * Checks the AppLovin MAX path through UnityBridge against the stubbed MAX classes. These classes
 * load on the main looper, fail before SDK initialization, and fail offline with -1009. Each test
 * sets its units through initializeAds, loads and shows through the bridge, and reads Unity's
 * messages with sent. The last two tests call AbstractAppLovinProvider directly to check which
 * errors disable a unit.
 */
package com.milafen.plankton

import android.widget.RelativeLayout
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdk
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.applovin.AbstractAppLovinProvider
import com.milafen.plankton.ads.types.BannerAd
import com.milafen.plankton.internal.unity.UnityBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AppLovinTest : BridgeTest() {

    /**
     * Does for showAd what BridgeTest.load does for loadAd.
     */
    private fun show(adType: String): List<String> {
        UnityBridge.showAd(adType, "test")
        idle()
        return sent()
    }

    @Test
    fun initializeCompletesAgainOnceTheSdkIsUp() {
        // The first initialize starts the SDK with the MAX key that startGame put in the
        // meta-data.
        initializeAds("applovin", "interstitial" to "first")
        assertTrue(AppLovinSdk.getInstance(activity).isInitialized)
        // The SDK is already up, yet this second call must still set up the new unit so that it
        // loads.
        initializeAds("applovin", "interstitial" to "second")
        assertEquals(listOf("OnAdLoaded"), load("INTERSTITIAL").map { it.substringBefore(' ') })
    }

    @Test
    fun withoutSdkKeyTheSdkIsSkippedAndUnitsStillReport() {
        // Clears all meta-data, so without a MAX key the SDK stays uninitialized and the stub
        // fails every load.
        metaData()
        initializeAds("applovin", "interstitial" to "first")
        assertFalse(AppLovinSdk.getInstance(activity).isInitialized)
        assertEquals(listOf("OnAdLoadFailed"), load("INTERSTITIAL").map { it.substringBefore(' ') })
    }

    /** Loaded, shown with the network, paid and closed once (rewarded where it has a reward); a second show fails. */
    private fun assertShownOnce(type: String, adType: String, vararg reward: String) {
        initializeAds("applovin", type to "unit")
        assertEquals(listOf("OnAdLoaded"), load(adType).map { it.substringBefore(' ') })
        val messages = show(adType)
        assertEquals(listOf("OnAdShown", "OnAdRevenuePaid", *reward, "OnAdClosed"), messages.map { it.substringBefore(' ') })
        // messages[0] is OnAdShown, which carries the network name.
        assertEquals(AppLovinSdk.NETWORK, message(messages[0]).getString("network"))
        assertEquals(adType, message(messages[1]).getString("adType"))
        // The first show used up the loaded ad, so a second show fails with 1234.
        assertEquals(1234, message(show(adType).single()).getInt("code"))
    }

    @Test
    fun appOpenShowsOnceAndNeedsAnActivity() {
        assertShownOnce("appOpen", "APP_OPEN")
        // With no activity left, the app-open load fails with 1235.
        controller.destroy()
        assertEquals(1235, message(load("APP_OPEN").single()).getInt("code"))
    }

    @Test
    fun interstitialShowsOnce() = assertShownOnce("interstitial", "INTERSTITIAL")

    @Test
    fun rewardedShowsOnceWithReward() = assertShownOnce("rewarded", "REWARDED", "OnRewardEarned")

    @Test
    fun bannerIsPlacedAtItsPositionAndRemoved() {
        initializeAds("applovin", "banner" to "unit")
        assertEquals(listOf("OnAdLoaded", "OnAdShown", "OnAdRevenuePaid"), load("BANNER").map { it.substringBefore(' ') })
        val banner = UnityBridge.unit(AdType.BANNER) as BannerAd
        val view = banner.container!!.getChildAt(0) as MaxAdView
        assertEquals(RelativeLayout.TRUE, (view.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
        UnityBridge.destroyAd("BANNER")
        // destroyAd drops the container as well as detaching the view.
        assertNull(banner.container)
        assertNull(view.parent)
    }

    @Test
    fun networkErrorsDisableTheUnitUntilAnotherResult() {
        initializeAds("applovin", "interstitial" to "unit")
        val unit = UnityBridge.unit(AdType.INTERSTITIAL) as AbstractAppLovinProvider
        online(false)
        // -1009 is the stub's offline code.
        assertEquals(-1009, message(load("INTERSTITIAL").single()).getInt("code"))
        assertFalse(unit.isEnabled)
        online(true)
        load("INTERSTITIAL")
        assertTrue(unit.isEnabled)
        // A network error disables the unit and a no-fill error enables it again, so availability
        // follows the latest result.
        unit.updateFromError(-1, "Request timed out")
        assertFalse(unit.isEnabled)
        unit.updateFromError(204, "No fill")
        assertTrue(unit.isEnabled)
    }

    @Test
    fun networkErrorsAreKnownByCodeOrKeyword() {
        val unit = object : AbstractAppLovinProvider() {}
        // These codes count as network errors whatever the message, and the keywords below count
        // whatever the code. 204 with No fill does not count.
        listOf(-1000, -1009, -1001, -102, -103).forEach { assertFalse(unit.isNonNetworkError(it, "")) }
        listOf("Cannot connect", "No Internet", "DNS failure", "timed out", "Timeout", "Unknown host")
            .forEach { assertFalse(unit.isNonNetworkError(0, it)) }
        assertTrue(unit.isNonNetworkError(204, "No fill"))
    }
}
