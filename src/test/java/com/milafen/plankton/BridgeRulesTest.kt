/*
 * Checks bridge rules that do not depend on a provider. Blocks given to ActivityTracker.get wait
 * for an activity, units come from the provider named in the config, and a failed Play Services
 * call without an answer sends nothing.
 */
package com.milafen.plankton

import android.app.Activity
import app.ActivityTracker
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.applovin.interstitial.AppLovinInterstitialAd
import com.milafen.plankton.internal.unity.UnityBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class BridgeRulesTest : BridgeTest() {

    @Test
    fun blocksWaitForAnActivity() {
        controller.destroy()
        var ran: Activity? = null
        // No activity exists, so the block waits for the next one to be set up.
        ActivityTracker.get { ran = it }
        assertNull(ran)
        val next = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertSame(next, ran)
    }

    @Test
    fun unitsComeFromTheProviderThatTheConfigNames() {
        initializeAds("admob", "interstitial" to "ca-app-pub-1/1", "rewarded" to "")
        // This config names only the interstitial, with applovin. Afterwards the interstitial is
        // an AppLovin unit and rewarded has none.
        initializeAds("applovin", "interstitial" to "unit")
        assertTrue(UnityBridge.unit(AdType.INTERSTITIAL) is AppLovinInterstitialAd)
        assertNull(UnityBridge.unit(AdType.REWARDED))
    }

    @Test
    fun aFailedCallWithoutAnswerSendsNothing() {
        UnityBridge.callPlayServices("initialize")
        idle()
        sent()
        // getPlayerInfo then runs without an activity.
        controller.destroy()
        UnityBridge.callPlayServices("getPlayerInfo")
        idle()
        assertEquals(emptyList<String>(), sent())
    }
}
