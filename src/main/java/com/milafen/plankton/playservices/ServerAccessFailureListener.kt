/*
 * Logs a failed server-side access request and tells Unity the auth code could not be obtained,
 * sending no code along with the false flag.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.helper.Logger
import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.tasks.OnFailureListener

object ServerAccessFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Logger.logError("PlanktonPlayServices", "Failed to retrieve auth code for server side access!", exception)
        UnityBridge.UnityBridgeCallbacks.instance.onServerAuthCode(false)
    }

}
