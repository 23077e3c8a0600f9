/*
 * Events a single ad unit reports; UnityAdListener forwards each one to Unity as a message named
 * after it.
 */
package com.milafen.plankton.ads

/**
 * The events of one ad unit.
 */
interface AdListener2 {
    fun onAdLoaded()
    fun onAdLoadFailed(code: Int, message: String)
    fun onAdShown(network: String?, responseId: String? = null)
    fun onAdFailedToShow(code: Int, message: String)
    fun onAdClicked()
    fun onAdClosed()
    fun onRewardEarned()
    fun onExpired()
}
