/*
 * Passes the auth code from a successful server-side access request to Unity, flagged as success,
 * and forwards the code even when it is null.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.tasks.OnSuccessListener

object ServerAccessSuccessListener : OnSuccessListener<String> {

    override fun onSuccess(authCode: String?) {
        onServerAuthCode(authCode)
    }

    private fun onServerAuthCode(authCode: String?) {
        UnityBridge.UnityBridgeCallbacks.instance.onServerAuthCode(true, authCode)
    }

}
