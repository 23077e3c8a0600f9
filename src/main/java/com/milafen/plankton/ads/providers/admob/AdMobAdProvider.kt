/*
 * Base for AdMob units. It keeps availability in an atomic flag that starts true. A failed load
 * clears the flag and a successful one sets it again, and each outcome is also relayed to the
 * unit's listener.
 */
package com.milafen.plankton.ads.providers.admob

import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.types.AdAvailability
import com.milafen.plankton.internal.helper.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Tells the unit's listener how a load ended, and keeps whether the last load succeeded.
 */
abstract class AdMobAdProvider : AdAvailability {
    abstract var listener: AdListener2
    private val available = AtomicBoolean(true)

    override val isEnabled: Boolean
        get() = available.get()

    fun notifyLoaded() {
        listener.onAdLoaded()
        available.set(true)
    }

    fun notifyLoadFailed(code: Int, message: String) {
        listener.onAdLoadFailed(code, message)
        // The listener hears of the failure first; onLoadFailed on its own clears the flag and
        // logs without telling the listener.
        onLoadFailed(code, message)
    }

    fun onLoadFailed(code: Int, message: String) {
        available.set(false)
        Logger.logError(TAG, "Failed to load AdMob ad: $code $message")
    }

    companion object {
        const val TAG = "AdMob"
    }
}
