/*
 * Logs a failed automatic authentication check and reports Unity as not authenticated, through the
 * same callback the success path uses.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.helper.Logger
import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.tasks.OnFailureListener

object AuthFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Logger.logError("PlanktonPlayServices", "Auto sign-in failed!", exception)
        UnityBridge.UnityBridgeCallbacks.instance.onAuthenticated(false)
    }

}
