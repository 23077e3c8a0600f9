package com.milafen.plankton

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.os.Looper
import com.milafen.plankton.internal.PlanktonApplication
import com.milafen.plankton.internal.unity.UnityBridge
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo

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

    fun online(connected: Boolean) {
        val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
            NetworkInfo.State.CONNECTED)
        shadowOf(PlanktonApplication.instance.getSystemService(ConnectivityManager::class.java))
            .setActiveNetworkInfo(if (connected) network else null)
    }

    /** Sets up the ads for these types, each with its unit id and provider. */
    fun initializeAds(provider: String, vararg units: Pair<String, String>, adaptive: Boolean = false) {
        UnityBridge.initializeAds(JSONObject().apply {
            units.forEach { (type, unitId) -> put("${type}UnitId", unitId).put("${type}Provider", provider) }
            put("bannerAdaptive", adaptive)
        }.toString())
        idle()
    }

    /** Loads the unit of that type, and returns what Unity got. */
    fun load(adType: String): List<String> {
        UnityBridge.loadAd(adType)
        idle()
        return sent()
    }

    /** The messages Unity got, as "<method> <message>", and forgets them. */
    fun sent(): List<String> = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg.removePrefix("UnitySendMessage Plankton ") }
        .also { ShadowLog.clear() }

    /** Only the methods of the messages Unity got. */
    fun methods() = sent().map { it.substringBefore(' ') }

    fun message(line: String) = JSONObject(line.substringAfter(' '))

    fun Any.field(name: String): Any? = generateSequence<Class<*>>(javaClass) { it.superclass }
        .firstNotNullOf { type -> type.declaredFields.find { it.name == name } }.apply { isAccessible = true }.get(this)
}
