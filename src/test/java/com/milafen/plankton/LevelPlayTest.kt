/*
 * Checks the LevelPlay path through UnityBridge. The banner view is placed as soon as its load
 * starts, and an adaptive banner falls back to the fixed size on a narrow screen. Full-screen ads
 * show once per load and keep their ad object across loads, and an offline load disables the unit
 * until a load succeeds.
 */
package com.milafen.plankton

import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.levelplay.LevelPlayProvider
import com.milafen.plankton.ads.providers.levelplay.banner.LevelPlayBannerProvider
import com.milafen.plankton.ads.types.BannerAd
import com.milafen.plankton.internal.unity.UnityBridge
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdSize
import com.unity3d.mediation.banner.LevelPlayBannerAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class LevelPlayTest : BridgeTest() {

    @Test
    fun bannerIsPlacedAsItStartsLoadingAndRemoved() {
        initializeAds("levelplay", "banner" to "unit", adaptive = true)
        UnityBridge.loadAd("BANNER")
        val banner = UnityBridge.unit(AdType.BANNER) as BannerAd
        // This check runs before idle, so the view must be in the container as soon as loadAd
        // returns, before any result.
        assertTrue(banner.container!!.getChildAt(0) is LevelPlayBannerAdView)
        idle()
        val messages = sent()
        // Unlike the AdMob and AppLovin banners, no OnAdRevenuePaid follows.
        assertEquals(listOf("OnAdLoaded", "OnAdShown"), messages.map { it.substringBefore(' ') })
        // messages[1] is OnAdShown.
        assertEquals(LevelPlay.NETWORK, message(messages[1]).getString("network"))
        UnityBridge.destroyAd("BANNER")
        assertNull(banner.container)
    }

    @Test
    @Config(qualifiers = "w300dp")
    fun adaptiveBannerFallsBackToTheFixedSize() {
        // At 300 dp wide, asking for adaptive returns the very same BANNER size object.
        assertSame(LevelPlayAdSize.BANNER, LevelPlayBannerProvider("unit", true).createAdSize())
    }

    /** Nothing is shown before a load; a load is shown once, with the network; the ad object is kept for later loads. */
    private fun assertShownOnce(type: String, adType: String, vararg reward: String) {
        initializeAds("levelplay", type to "unit")
        UnityBridge.showAd(adType, "test")
        idle()
        // A show with nothing loaded sends Unity nothing at all.
        assertEquals(emptyList<String>(), sent())
        assertEquals(listOf("OnAdLoaded"), load(adType).map { it.substringBefore(' ') })
        val unit = UnityBridge.unit(AdType.valueOf(adType))!!
        // Read by reflection so that the check below can confirm a later load keeps the same ad
        // object.
        val ad = unit.field("ad")
        UnityBridge.showAd(adType, "test")
        idle()
        // This provider sends no revenue message.
        assertEquals(listOf("OnAdShown", *reward, "OnAdClosed"), methods())
        load(adType)
        assertSame(ad, unit.field("ad"))
    }

    @Test
    fun interstitialShowsOnceWhenReady() = assertShownOnce("interstitial", "INTERSTITIAL")

    @Test
    fun rewardedShowsOnceWithReward() = assertShownOnce("rewarded", "REWARDED", "OnRewardEarned")

    @Test
    fun failedLoadMarksTheUnitUnavailableUntilALoadSucceeds() {
        initializeAds("levelplay", "rewarded" to "unit")
        val unit = UnityBridge.unit(AdType.REWARDED) as LevelPlayProvider
        online(false)
        val failure = message(load("REWARDED").single())
        // 520 with this text is the offline failure.
        assertEquals(520, failure.getInt("code"))
        assertEquals("No internet connection.", failure.getString("message"))
        assertFalse(unit.isEnabled)
        online(true)
        load("REWARDED")
        assertTrue(unit.isEnabled)
    }
}
