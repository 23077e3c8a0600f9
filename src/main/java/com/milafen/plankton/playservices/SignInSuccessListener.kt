/*
 * Reports a completed manual sign-in to Unity through the same onAuthenticated callback as the
 * automatic check, passing the result's flag, which may be false.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.games.AuthenticationResult
import com.google.android.gms.tasks.OnSuccessListener

object SignInSuccessListener : OnSuccessListener<AuthenticationResult> {

    override fun onSuccess(authenticationResult: AuthenticationResult?) {
        onSignedIn(authenticationResult!!)
    }

    private fun onSignedIn(authenticationResult: AuthenticationResult) {
        UnityBridge.UnityBridgeCallbacks.instance.onAuthenticated(authenticationResult.isAuthenticated)
    }

}
