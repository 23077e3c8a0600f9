package com.milafen.plankton

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.milafen.plankton.internal.PlanktonApplication
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/**
 * The game's side for the tests: its activity, the meta-data of its manifest, and what Unity gets.
 */
@RunWith(RobolectricTestRunner::class)
abstract class BridgeTest {
    lateinit var controller: ActivityController<Activity>
    val activity: Activity get() = controller.get()

    @Before
    fun startGame() {
        metaData("com.milafen.MAXSdkKey" to "max-key", "com.milafen.LevelPlayAppKey" to "levelplay-key",
            "pl_server_client_id" to "server-client")
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    fun metaData(vararg values: Pair<String, String>) {
        val application = PlanktonApplication.instance
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName)
            .applicationInfo!!.metaData = Bundle().apply { values.forEach { (key, value) -> putString(key, value) } }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The messages Unity got, as "<method> <message>", and forgets them. */
    fun sent(): List<String> = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg.removePrefix("UnitySendMessage Plankton ") }
        .also { ShadowLog.clear() }
}
