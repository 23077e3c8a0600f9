/*
 * Forwards the loaded current player to Unity as a positive result with the player's id and
 * display name; a null Player would throw.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.games.Player
import com.google.android.gms.tasks.OnSuccessListener

object PlayerInfoSuccessListener : OnSuccessListener<Player> {

    override fun onSuccess(player: Player?) {
        onPlayerLoaded(player!!)
    }

    private fun onPlayerLoaded(player: Player) {
        UnityBridge.UnityBridgeCallbacks.instance.onPlayerInfoResult(true, player.playerId, player.displayName)
    }

}
