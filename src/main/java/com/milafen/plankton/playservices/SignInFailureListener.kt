/*
 * Logs a failed manual sign-in and reports false through onAuthenticated, so Unity sees it the
 * same as a failed automatic check; only the log text differs.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.helper.Logger
import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.tasks.OnFailureListener

object SignInFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Logger.logError("PlanktonPlayServices", "Manual sign-in failed!", exception)
        UnityBridge.UnityBridgeCallbacks.instance.onAuthenticated(false)
    }

}
