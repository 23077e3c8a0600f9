/*
 * Base for LevelPlay units. It keeps an atomic availability flag that starts true. A failed load
 * clears and logs it and a successful load sets it again; unlike the AdMob base, it calls no
 * listener.
 */
package com.milafen.plankton.ads.providers.levelplay

import com.milafen.plankton.ads.types.AdAvailability
import com.milafen.plankton.internal.helper.Logger
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps whether the unit's last load succeeded.
 */
abstract class LevelPlayProvider : AdAvailability {
    private val available = AtomicBoolean(true)

    override val isEnabled: Boolean
        get() = available.get()

    fun notifyAdLoaded() {
        available.set(true)
    }

    fun notifyLoadFailed(code: Int, message: String) {
        available.set(false)
        Logger.logError("LevelPlay", "Failed to load LevelPlay ad: $code $message")
    }
}
