/*
 * Checks the Play Games calls that Unity makes through UnityBridge.callPlayServices: sign-in,
 * saving and loading snapshots by name, the server auth code and the player info. call sends one
 * method and returns Unity's answers. save also runs SavingService by hand from the intent that
 * the save started, because Robolectric records started services instead of running them. The
 * @Before clears the bridge's sign-in client, so each test begins uninitialized.
 */
package com.milafen.plankton

import com.google.android.gms.games.PlayGames
import com.milafen.plankton.internal.PlanktonApplication
import com.milafen.plankton.internal.unity.UnityBridge
import com.milafen.plankton.playservices.SavingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PlayServicesTest : BridgeTest() {

    /** The bridge's PlanktonPlayServices lives as long as the process: each test starts before initialize. */
    @Before
    fun forgetSignInClient() {
        // Both fields are reached by reflection.
        val services = UnityBridge.field("playServices")!!
        services.javaClass.getDeclaredField("signInClient").apply { isAccessible = true }.set(services, null)
    }

    private fun call(method: String, vararg args: String): List<String> {
        UnityBridge.callPlayServices(method, *args)
        idle()
        return sent()
    }

    /** Saves, then plays Android's part by starting the service that save asked for. */
    private fun save(fileName: String, data: String): List<String> {
        call("save", fileName, data, "about $fileName")
        // Robolectric recorded the intent instead of starting the service, and this takes the next
        // recorded one.
        val intent = shadowOf(PlanktonApplication.instance).nextStartedService
        // Passes flags 0 and startId 1.
        Robolectric.buildService(SavingService::class.java, intent).create().startCommand(0, 1)
        idle()
        return sent()
    }

    @Test
    fun signInReportsTheFlag() {
        // Before initialize, signIn answers nothing.
        assertEquals(emptyList<String>(), call("signIn"))
        // initialize reports the current flag, which stays false until signIn succeeds.
        assertEquals(listOf("OnSignInResult false"), call("initialize"))
        assertEquals(listOf("OnSignInResult true"), call("signIn"))
        assertEquals(listOf("OnSignInResult true"), call("initialize"))
    }

    @Test
    fun savedTextsLoadByName() {
        call("initialize")
        call("signIn")
        assertEquals(listOf("OnSaveResult true"), save("first", "one"))
        save("second", "two")
        assertEquals(listOf("OnLoadResult one"), call("load", "first"))
        assertEquals(listOf("OnLoadResult two"), call("load", "second"))
        // An unknown name loads as empty text.
        assertEquals(listOf("OnLoadResult "), call("load", "unknown"))
        // Opens without creating, to check that the description reached the metadata.
        val snapshot = PlayGames.getSnapshotsClient(activity).open("first", false, 3).result.data!!
        assertEquals("about first", snapshot.metadata.description)
    }

    @Test
    fun failedSavesAndLoadsAnswerFalseAndEmpty() {
        call("initialize")
        // Without signIn the save fails, and a later load gives empty text.
        assertEquals(listOf("OnSaveResult false"), save("first", "one"))
        assertEquals(listOf("OnLoadResult "), call("load", "first"))
        controller.destroy()
        // With no activity, save answers false without the service being run.
        assertEquals(listOf("OnSaveResult false"), call("save", "first", "one", "no activity"))
    }

    @Test
    fun serverAuthCodeNeedsClientAndMetaData() {
        // Before initialize and signIn, success is false.
        assertEquals(false, message(call("getServerSideParams").single()).getBoolean("success"))
        call("initialize")
        call("signIn")
        val first = message(call("getServerSideParams").single())
        assertEquals(true, first.getBoolean("success"))
        assertFalse(first.isNull("authCode"))
        // Clearing pl_server_client_id from the meta-data makes the request fail again, even while
        // signed in.
        metaData()
        assertEquals(false, message(call("getServerSideParams").single()).getBoolean("success"))
    }

    @Test
    fun playerInfoAfterSignIn() {
        assertEquals(false, message(call("getPlayerInfo").single()).getBoolean("success"))
        call("initialize")
        call("signIn")
        val player = message(call("getPlayerInfo").single())
        assertEquals(true, player.getBoolean("success"))
        // The bridge's answer must match the player that the games client reports.
        val signedIn = PlayGames.getPlayersClient(activity).currentPlayer.result
        assertEquals(signedIn.playerId, player.getString("playerId"))
        assertEquals(signedIn.displayName, player.getString("displayName"))
    }
}
