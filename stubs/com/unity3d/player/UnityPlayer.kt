// Stand-in for Unity's player (com.unity3d.player.UnityPlayer): no game runs here, so each message meant for the
// game is printed as one line and logged under the tag UnityPlayer.
package com.unity3d.player

import android.util.Log

object UnityPlayer {
    @JvmStatic
    fun UnitySendMessage(gameObject: String, methodName: String, message: String) {
        val line = "UnitySendMessage $gameObject $methodName $message"
        println(line)
        Log.i("UnityPlayer", line)
    }
}
