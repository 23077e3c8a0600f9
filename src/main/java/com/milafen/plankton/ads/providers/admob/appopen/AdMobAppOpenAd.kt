/*
 * Wraps a Google Mobile Ads app open ad. load requests an ad on the current activity. The load
 * callback then stores the ad, attaches the full-screen and paid-event callbacks, starts an expiry
 * timer and tells the listener. showAd presents the stored ad on the activity that
 * ActivityTracker.get supplies, or reports failure. The stored ad is shared state that dismissal,
 * show failure, load failure and expiry each clear. The lateinit listener must be assigned before
 * load, showAd or any callback runs.
 */
package com.milafen.plankton.ads.providers.admob.appopen

import android.os.Handler
import android.os.Looper
import app.ActivityTracker
import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType
import com.milafen.plankton.ads.providers.admob.AdMobRevenueListener
import com.milafen.plankton.ads.types.AppOpenAdHandler
import com.milafen.plankton.internal.helper.Logger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.TimerTask

internal class AdMobAppOpenAd(private val unitId: String, private val revenueListener: AdMobRevenueListener) :
    AppOpenAdHandler {
    override lateinit var listener: AdListener2
    private var appOpenAd: AppOpenAd? = null

    override val adType: AdType
        get() = AdType.APP_OPEN

    override fun load() {
        // With no current activity no request is made, and the listener gets code 1235 instead.
        val activity = ActivityTracker.currentActivity() ?: return listener.onAdLoadFailed(1235, "Activity is null")
        AppOpenAd.load(activity, unitId, AdRequest.Builder().build(), createLoadCallback())
    }

    override fun showAd(placement: String) {
        ActivityTracker.get {
            if (appOpenAd != null) {
                // The outcome of showing arrives later through AppOpenFullScreenCallback, not
                // here.
                appOpenAd?.show(it)
            } else {
                listener.onAdFailedToShow(1234, "Ad has not been loaded yet.")
            }
        }
    }

    override fun destroy() {
    }

    override val isFullScreen: Boolean
        get() = true

    private inner class AppOpenFullScreenCallback : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            listener.onAdClosed()
            // Clearing the ad after dismissal makes the next showAd report code 1234 until another
            // load succeeds.
            appOpenAd = null
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            listener.onAdFailedToShow(adError.code, adError.message)
            appOpenAd = null
        }

        override fun onAdShowedFullScreenContent() {
            // These values are read from the stored ad, so they are null if it was already
            // cleared.
            val mediationAdapterClassName = appOpenAd?.responseInfo?.mediationAdapterClassName
            listener.onAdShown(mediationAdapterClassName, appOpenAd?.responseInfo?.responseId)
        }
    }

    private inner class AppOpenLoadCallback : AppOpenAd.AppOpenAdLoadCallback() {
        override fun onAdLoaded(loadedAd: AppOpenAd) {
            appOpenAd = loadedAd
            loadedAd.fullScreenContentCallback = createFullScreenCallbackInstance()
            // getRevenueListener stamps the ad type and unit id on the shared revenue listener
            // before the adapter and response id are set here.
            val revenueListener = getRevenueListener()
            revenueListener.mediationAdapter = appOpenAd?.responseInfo?.mediationAdapterClassName
            revenueListener.responseId = appOpenAd?.responseInfo?.responseId
            loadedAd.onPaidEventListener = revenueListener
            scheduleExpiration()
            // The listener is told once the ad is stored and set up, so it can show it at once.
            listener.onAdLoaded()
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            listener.onAdLoadFailed(adError.code, adError.message)
            appOpenAd = null
        }
    }

    private fun createLoadCallback() = AppOpenLoadCallback()

    /**
     * The instance passed to the constructor is changed in place and returned, so every load
     * writes to the same object.
     */
    private fun getRevenueListener(): AdMobRevenueListener {
        revenueListener.adType = adType
        revenueListener.adUnitId = unitId
        return revenueListener
    }

    private fun createFullScreenCallbackInstance() = AppOpenFullScreenCallback()

    private var expirationTimer: TimerTask? = null
    /**
     * The handler is bound to the main looper, so expiry tasks run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private fun scheduleExpiration() {
        Logger.log(TAG, "Setting an expiration timer for AppOpen ad, for 4 hours from now.")
        // A task left from an earlier load is removed, so it cannot clear the newer ad early.
        if (expirationTimer != null) {
            Logger.log(TAG, "Cancelling previous AppOpen timer...")
            expirationTimer?.let(handler::removeCallbacks)
        }
        val task = object : TimerTask() {
            override fun run() {
                // This runs on the main thread once EXPIRATION_MS has passed. Clearing the ad makes
                // showAd report a failure instead of showing it.
                appOpenAd = null
                listener.onExpired()
            }
        }
        // The TimerTask is posted as a plain Runnable to the handler, not scheduled on a Timer.
        // The delay is 4 × 60 × 60 × 1000 ms.
        handler.postDelayed(task, EXPIRATION_MS)
        expirationTimer = task
    }

    companion object {
        const val EXPIRATION_MS = 14400000L // 4 hours
        const val TAG = "AdMobAppOpen"
    }
}
