/*
 * Contract for one ad unit: listener, type, load, show and destroy. isFullScreen is true for every
 * type except BANNER.
 */
package com.milafen.plankton.ads.types

import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType

/**
 * One ad unit.
 */
interface AdProvider {
    var listener: AdListener2
    val adType: AdType
    val isFullScreen: Boolean
        get() = adType != AdType.BANNER

    fun load()
    fun showAd(placement: String)
    fun destroy()
}
