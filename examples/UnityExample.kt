/*
 * Drives the bridge from the game's side under Robolectric. It sets the manifest meta-data and
 * starts an activity for ActivityTracker. It then initializes ads from a config that gives each of
 * three ad types to a different provider, and loads and shows each. Last it runs the play-services
 * calls in order, with sign-in and save before load.
 */
package com.milafen.plankton.examples

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.milafen.plankton.internal.PlanktonApplication
import com.milafen.plankton.internal.unity.UnityBridge
import com.milafen.plankton.playservices.SavingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Plays the game's part: Robolectric is Android, and this is what Unity calls. Each message the game
 * gets is printed as "UnitySendMessage <object> <method> <message>".
 * Run: mvn -B test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner::class)
class UnityExample {

    @Test
    fun play() {
        // The meta-data of the game's manifest, and its activity.
        val application = PlanktonApplication.instance
        // ActivityTracker.metaData reads these through getApplicationInfo with GET_META_DATA, so
        // they must be in place before initializeAds runs.
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putString("com.milafen.MAXSdkKey", "example-max-key")
                putString("com.milafen.LevelPlayAppKey", "example-levelplay-key")
                putString("pl_server_client_id", "example-server-client-id")
            }
        // setup takes the activity through create and resume, so ActivityTracker records it;
        // without it the AppLovin rewarded load reports code 1235.
        Robolectric.buildActivity(Activity::class.java).setup()

        UnityBridge.initializeAds(
            """{"interstitialProvider": "admob", "interstitialUnitId": "ca-app-pub-3940256099942544/1033173712",
                "rewardedProvider": "applovin", "rewardedUnitId": "example-rewarded",
                "bannerProvider": "levelplay", "bannerUnitId": "example-banner", "bannerAdaptive": true}"""
        )
        idle()
        // The names must match AdType constants exactly, because UnityBridge resolves them with
        // valueOf.
        for (adType in listOf("INTERSTITIAL", "REWARDED", "BANNER")) {
            UnityBridge.loadAd(adType)
            idle()
            UnityBridge.showAd(adType, "example")
            idle()
        }

        UnityBridge.callPlayServices("initialize")
        UnityBridge.callPlayServices("signIn")
        UnityBridge.callPlayServices("save", "progress", "level=3;coins=120", "After level 3")
        idle()
        // Android starts the saving service.
        Robolectric.buildService(SavingService::class.java, shadowOf(application).nextStartedService).create().startCommand(0, 1)
        idle()
        UnityBridge.callPlayServices("load", "progress")
        UnityBridge.callPlayServices("getServerSideParams")
        UnityBridge.callPlayServices("getPlayerInfo")
        idle()
    }

    /**
     * Runs the tasks queued on the main looper so far, so that callbacks posted by one step arrive
     * before the next step starts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
