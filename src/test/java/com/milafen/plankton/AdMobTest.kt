/*
 * Drives the AdMob path through UnityBridge under Robolectric and checks what Unity receives, as
 * method names and JSON messages. Each test calls initializeAds for the types it needs, then calls
 * loadAd and showAd. After each call it runs idle so that posted callbacks fire, and then sent to
 * read and clear Unity's messages. The full-screen types share one helper. The banner tests read
 * the AdView inside BannerAd's container. Other tests reach fields by reflection to fire the
 * app-open expiry or to read the options of a rewarded ad.
 */
package com.milafen.plankton

import android.widget.RelativeLayout
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.types.AdAvailability
import com.milafen.plankton.ads.types.BannerAd
import com.milafen.plankton.internal.unity.UnityBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.util.TimerTask

class AdMobTest : BridgeTest() {
    /**
     * One id serves every format here, while the failure test below uses an id that is not an
     * AdMob unit so that its load fails.
     */
    private val unitId = "ca-app-pub-3940256099942544/1033173712"

    /**
     * Each step needs idle, because load and show results arrive as posted callbacks. The messages
     * from both steps come back together.
     */
    private fun loadAndShow(adType: String): List<String> {
        UnityBridge.loadAd(adType)
        idle()
        UnityBridge.showAd(adType, "test")
        idle()
        return sent()
    }

    /** Loaded, shown, paid and closed once (rewarded where it has a reward); a second show fails. */
    private fun assertShownOnce(type: String, adType: String, vararg reward: String) {
        initializeAds("admob", type to unitId)
        val messages = loadAndShow(adType)
        // The reward varargs go between revenue and close. For example, REWARDED expects
        // OnAdLoaded, OnAdShown, OnAdRevenuePaid, OnRewardEarned, OnAdClosed.
        assertEquals(listOf("OnAdLoaded", "OnAdShown", "OnAdRevenuePaid", *reward, "OnAdClosed"), messages.map { it.substringBefore(' ') })
        // messages[1] is OnAdShown and messages[2] is OnAdRevenuePaid.
        assertFalse(message(messages[1]).isNull("responseId"))
        assertEquals(adType, message(messages[2]).getString("adType"))
        assertEquals(unitId, message(messages[2]).getString("adUnitId"))
        // There is no idle here, so the failure for showing an ad that was already shown must
        // reach Unity at once, with code 1234.
        UnityBridge.showAd(adType, "test")
        assertEquals(1234, message(sent().single()).getInt("code"))
    }

    @Test
    fun appOpenShowsOnceAndExpires() {
        assertShownOnce("appOpen", "APP_OPEN")
        // A fresh load gives the unit an ad that can expire, and sent discards its OnAdLoaded.
        UnityBridge.loadAd("APP_OPEN")
        idle()
        sent()
        (UnityBridge.unit(AdType.APP_OPEN)!!.field("expirationTimer") as TimerTask).run()
        assertEquals(listOf("OnAdExpired"), methods())
        UnityBridge.showAd("APP_OPEN", "test")
        // The expired ad is gone, so the show fails.
        assertEquals(listOf("OnAdFailedToShow"), methods())
    }

    @Test
    fun appOpenShowsFromItsLoadedEvent() {
        initializeAds("admob", "appOpen" to unitId)
        val unit = UnityBridge.unit(AdType.APP_OPEN)!!
        val unity = unit.listener
        // Passes every callback on to the original listener, except that onAdLoaded also shows the
        // ad at once. This checks that a show from inside the loaded event works.
        unit.listener = object : AdListener2 by unity {
            override fun onAdLoaded() = unity.onAdLoaded().also { unit.showAd("test") }
        }
        // load idles once, so the load and show messages arrive together.
        assertEquals(listOf("OnAdLoaded", "OnAdShown", "OnAdRevenuePaid", "OnAdClosed"), load("APP_OPEN").map { it.substringBefore(' ') })
    }

    @Test
    fun interstitialShowsOnce() = assertShownOnce("interstitial", "INTERSTITIAL")

    @Test
    fun rewardedShowsOnceWithReward() = assertShownOnce("rewarded", "REWARDED", "OnRewardEarned")

    @Test
    fun rewardedInterstitialShowsOnceWithReward() = assertShownOnce("rewardedInterstitial", "REWARDED_INTERSTITIAL", "OnRewardEarned")

    @Test
    fun serverSideVerificationDataReachesTheLoadedAd() {
        initializeAds("admob", "rewarded" to unitId, "rewardedInterstitial" to unitId)
        for ((adType, field) in listOf("REWARDED" to "rewardedAd", "REWARDED_INTERSTITIAL" to "rewardedInterstitialAd")) {
            // A value set before the load is replaced by the call after it.
            UnityBridge.setServerSideVerificationData(adType, "before load")
            UnityBridge.loadAd(adType)
            idle()
            // Set after the load has finished, so the value must reach the ad already held in the
            // named field.
            UnityBridge.setServerSideVerificationData(adType, "player 7")
            val ad = UnityBridge.unit(AdType.valueOf(adType))!!.field(field)!!
            assertEquals("player 7", ad.field("options")!!.field("customData"))
        }
    }

    /**
     * The AdView is the container's first child. This gives null when the container or the child
     * is missing.
     */
    private fun bannerView(): AdView? = (UnityBridge.unit(AdType.BANNER) as BannerAd).container?.getChildAt(0) as AdView?

    @Test
    fun bannerIsPlacedAtItsPositionAndRemoved() {
        initializeAds("admob", "banner" to unitId)
        UnityBridge.loadAd("BANNER")
        idle()
        // A banner is shown as soon as it loads, so one load yields the loaded, shown and paid
        // messages.
        assertEquals(listOf("OnAdLoaded", "OnAdShown", "OnAdRevenuePaid"), methods())
        assertEquals(AdSize.BANNER, bannerView()!!.adSize)
        // Bottom is the default position.
        assertEquals(RelativeLayout.TRUE, (bannerView()!!.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.ALIGN_PARENT_BOTTOM])
        // The new position takes effect on the next load.
        UnityBridge.setBannerPosition("TOP")
        UnityBridge.loadAd("BANNER")
        idle()
        assertEquals(RelativeLayout.TRUE, (bannerView()!!.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.ALIGN_PARENT_TOP])
        val container = (UnityBridge.unit(AdType.BANNER) as BannerAd).container!!
        UnityBridge.destroyAd("BANNER")
        assertNull(bannerView())
        assertNull(container.parent)
        // Restores the bottom position for later tests.
        UnityBridge.setBannerPosition("BOTTOM")
    }

    @Test
    @Config(qualifiers = "w400dp")
    fun adaptiveBannerTakesTheScreenWidth() {
        initializeAds("admob", "banner" to unitId, adaptive = true)
        UnityBridge.loadAd("BANNER")
        idle()
        assertEquals(400, bannerView()!!.adSize!!.width)
    }

    @Test
    fun failedLoadsAreReportedAndMarkTheUnitUnavailable() {
        // The banner id is not an AdMob unit, so its load fails with code 1.
        initializeAds("admob", "banner" to "not-an-admob-unit", "interstitial" to unitId)
        UnityBridge.loadAd("BANNER")
        idle()
        assertEquals(1, message(sent().single()).getInt("code"))
        assertNull(bannerView())
        // Offline, the interstitial fails with code 2 and its unit is disabled. The next
        // successful load enables it again.
        online(false)
        UnityBridge.loadAd("INTERSTITIAL")
        idle()
        assertEquals(2, message(sent().single()).getInt("code"))
        assertFalse((UnityBridge.unit(AdType.INTERSTITIAL) as AdAvailability).isEnabled)
        online(true)
        UnityBridge.loadAd("INTERSTITIAL")
        idle()
        assertTrue((UnityBridge.unit(AdType.INTERSTITIAL) as AdAvailability).isEnabled)
    }

    @Test
    fun loadsWithNoActivityAreReportedAsFailed() {
        initializeAds("admob", "interstitial" to unitId, "rewarded" to unitId, "rewardedInterstitial" to unitId, "appOpen" to unitId,
            "banner" to unitId, adaptive = true)
        // Destroying the only activity leaves no current one.
        controller.destroy()
        for (adType in listOf("INTERSTITIAL", "REWARDED", "REWARDED_INTERSTITIAL", "APP_OPEN")) {
            // Each full-screen load fails at once with 1235 when there is no activity.
            assertEquals(1235, message(load(adType).single()).getInt("code"))
        }
        // The banner still reports loaded. Once startGame builds a new activity, the banner gets
        // the fixed BANNER size even though adaptive was asked for.
        assertEquals(listOf("OnAdLoaded"), load("BANNER").map { it.substringBefore(' ') })
        startGame()
        idle()
        assertEquals(AdSize.BANNER, bannerView()!!.adSize)
    }
}
