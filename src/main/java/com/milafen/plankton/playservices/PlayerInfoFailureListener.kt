/*
 * Handles a failed current-player request by logging the exception and sending Unity a negative
 * player info result with no id or name.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.helper.Logger
import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.tasks.OnFailureListener

object PlayerInfoFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Logger.logError("PlanktonPlayServices", "Failed to retrieve player info!", exception)
        UnityBridge.UnityBridgeCallbacks.instance.onPlayerInfoResult(false)
    }

}
