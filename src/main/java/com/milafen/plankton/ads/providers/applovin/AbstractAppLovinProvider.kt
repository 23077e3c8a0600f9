/*
 * Keeps an on/off flag for an AppLovin ad unit. The flag turns off after a network error, comes
 * back on through enable, and is read through isEnabled.
 */
package com.milafen.plankton.ads.providers.applovin

import com.milafen.plankton.ads.types.AdAvailability
import java.util.concurrent.atomic.AtomicBoolean

abstract class AbstractAppLovinProvider: AdAvailability {
    private val enabled = AtomicBoolean(true)

    fun updateFromError(errorCode: Int, errorMessage: String) {
        // Network errors
        enabled.set(isNonNetworkError(errorCode, errorMessage))
    }

    fun isNonNetworkError(code: Int, message: String): Boolean {
        val keywords = listOf("connect", "internet", "dns", "timed out", "timeout", "host")
        val networkErrorCodes = listOf(-1000, -1009, -1001, -102, -103)


        // The message is lowercased before matching, so code -1009 or a message such as
        // "Connection timed out" or "DNS failure" counts as a network error and returns false.
        return !(networkErrorCodes.contains(code) || keywords.any { message.lowercase().contains(it) })
    }

    override val isEnabled: Boolean
        get() = enabled.get()


    fun enable() {
        enabled.set(true)
    }

}
