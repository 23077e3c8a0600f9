/*
 * Reports the outcome of the automatic authentication check made during initialize; a successful
 * task still carries a flag that may be false, and Unity receives that flag.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.tasks.OnSuccessListener

object AuthenticatedListener : OnSuccessListener<AuthenticationResult> {

    override fun onSuccess(authenticationResult: AuthenticationResult?) {
        onAuthenticated(authenticationResult!!)
    }

    private fun onAuthenticated(authenticationResult: AuthenticationResult) {
        UnityBridge.UnityBridgeCallbacks.instance.onAuthenticated(authenticationResult.isAuthenticated)
    }

}
