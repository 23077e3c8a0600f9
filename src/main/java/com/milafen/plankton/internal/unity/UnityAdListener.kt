/*
 * Turns each unit event into one UnitySendMessage. The method name is the event's name, so
 * onExpired becomes OnAdExpired. The message is JSON with adType plus the event's fields. For
 * example, onAdLoadFailed(3, "No fill") on a REWARDED listener sends OnAdLoadFailed with
 * {"adType":"REWARDED","code":3,"message":"No fill"}.
 */
package com.milafen.plankton.internal.unity

import com.milafen.plankton.ads.AdListener2
import com.milafen.plankton.ads.data.AdType

/**
 * Forwards the events of the unit of one ad type to Unity.
 */
class UnityAdListener(private val adType: AdType) : AdListener2 {
    /**
     * A getter, so the shared instance is read on every event.
     */
    private val callbacks get() = UnityBridge.UnityBridgeCallbacks.instance

    override fun onAdLoaded() = callbacks.onAdEvent("OnAdLoaded", adType)

    override fun onAdLoadFailed(code: Int, message: String) =
        callbacks.onAdEvent("OnAdLoadFailed", adType, "code" to code, "message" to message)

    override fun onAdShown(network: String?, responseId: String?) =
        callbacks.onAdEvent("OnAdShown", adType, "network" to network, "responseId" to responseId)

    override fun onAdFailedToShow(code: Int, message: String) =
        callbacks.onAdEvent("OnAdFailedToShow", adType, "code" to code, "message" to message)

    override fun onAdClicked() = callbacks.onAdEvent("OnAdClicked", adType)

    override fun onAdClosed() = callbacks.onAdEvent("OnAdClosed", adType)

    override fun onRewardEarned() = callbacks.onAdEvent("OnRewardEarned", adType)

    override fun onExpired() = callbacks.onAdEvent("OnAdExpired", adType)
}
