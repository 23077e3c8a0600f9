/*
 * Bridges a Unity game to Google Play Games Services v2. Each public method starts a Play Games
 * task and hands its outcome to UnityBridge callbacks through the stateless listener objects in
 * this package. initialize must run first because it creates the sign-in client; until then signIn
 * does nothing, and getServerSideParams and getPlayerInfo report failure at once. Saving is handed
 * to SavingService, while loading opens a snapshot here and always answers Unity with a string.
 */
package com.milafen.plankton.playservices

import android.content.Intent
import app.ActivityTracker
import com.milafen.plankton.internal.PlanktonApplication
import com.milafen.plankton.internal.aspect.AspectType
import com.milafen.plankton.internal.aspect.SecuredAnnotation
import com.milafen.plankton.internal.aspect.UnityCallAnnotation
import com.milafen.plankton.internal.helper.Logger
import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.games.GamesSignInClient
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.tasks.Task
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.jvm.internal.Ref

@Singleton
internal class PlanktonPlayServices @Inject constructor() {

    companion object {

        const val TAG = "PlanktonPlayServices"
        const val SERVER_CLIENT_ID_KEY = "pl_server_client_id"

    }

    /**
     * Set only in initialize's activity callback; every method that depends on sign-in checks it
     * before doing anything.
     */
    private var signInClient: GamesSignInClient? = null

    @UnityCallAnnotation(
        methodName = "OnSignInResult",
        message = "false",
        type = AspectType.PlayServices
    )
    @SecuredAnnotation
    fun initialize() {
        ActivityTracker.get { activity ->
            signInClient = PlayGames.getGamesSignInClient(activity)
            // A successful check may still say the player is not authenticated; that flag is
            // forwarded to Unity as is.
            signInClient?.isAuthenticated()?.addOnSuccessListener(AuthenticatedListener)
                ?.addOnFailureListener(AuthFailureListener)
            Logger.log(TAG, "Initialized Google Play Games Services v2.")
        }
    }

    @UnityCallAnnotation(
        methodName = "OnSignInResult",
        message = "false",
        type = AspectType.PlayServices
    )
    @SecuredAnnotation
    fun signIn() {
        Logger.log(TAG, "Manually signing in to Google Play Games...")
        // Before initialize has run, the safe calls skip everything, so Unity gets no callback
        // from this method.
        signInClient?.signIn()?.addOnSuccessListener(SignInSuccessListener)
            ?.addOnFailureListener(SignInFailureListener)
    }

    @UnityCallAnnotation(
        methodName = "OnSaveResult",
        message = "false",
        type = AspectType.PlayServices
    )
    @SecuredAnnotation
    fun save(fileName: String, data: String, description: String) {
        Logger.log(TAG, "Starting to save... filename: $fileName, data: $data, description: $description")
        // Throws if no activity is tracked; the Intent targets the application instance and
        // carries the three arguments as string extras.
        val activity = ActivityTracker.currentActivity()!!
        activity.startService(
            Intent(PlanktonApplication.instance, SavingService::class.java)
                .putExtra("fileName", fileName)
                .putExtra("data", data)
                .putExtra("description", description)
        )
    }

    @UnityCallAnnotation(
        methodName = "OnLoadResult",
        type = AspectType.PlayServices
    )
    @SecuredAnnotation
    fun load(fileName: String) {
        Logger.log(TAG, "Starting to load file: $fileName")
        val activity = ActivityTracker.currentActivity()!!
        val saveGamesClient = PlayGames.getSnapshotsClient(activity)
        val snapshotTask = saveGamesClient.open(fileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
        // open is called with true, so a missing fileName is created rather than failing the task.
        handleSnapshotResult(snapshotTask)
    }

    private fun handleSnapshotResult(snapshotTask: Task<SnapshotsClient.DataOrConflict<Snapshot>>) {
        // Filled in by the success listener and reported once the task completes
        val snapshotData = Ref.ObjectRef<String>()
        // The failure listener never touches this box, so a failed open sends Unity the empty
        // string.
        snapshotData.element = ""
        snapshotTask
            .addOnFailureListener(SnapshotFailureListener)
            .addOnSuccessListener(SnapshotSuccessListener(snapshotData))
            .addOnCompleteListener {
                // Runs on both success and failure, so each load sends Unity exactly one
                // onSnapshotData call.
                UnityBridge.UnityBridgeCallbacks.instance.onSnapshotData(snapshotData.element)
            }
    }

    @UnityCallAnnotation(
        type = AspectType.PlayServices
    )
    @SecuredAnnotation
    fun getServerSideParams() {
        Logger.log(TAG, "Getting server side params...")
        val serverClientId = getServerClientId()
        // If either the configured server client id or the client is missing, Unity gets false
        // without any Play Games request.
        if (serverClientId != null && signInClient != null) {
            signInClient
                ?.requestServerSideAccess(serverClientId, false)
                ?.addOnSuccessListener(ServerAccessSuccessListener)
                ?.addOnFailureListener(ServerAccessFailureListener)

        } else {
            UnityBridge.UnityBridgeCallbacks.instance.onServerAuthCode(false)
        }
    }

    private fun getServerClientId(): String? {
        // Null when the configuration lacks the key, which getServerSideParams treats as failure.
        return ActivityTracker.metaData(SERVER_CLIENT_ID_KEY)
    }

    @UnityCallAnnotation(
        type = AspectType.PlayServices
    )
    @SecuredAnnotation
    fun getPlayerInfo() {
        Logger.log(TAG, "Getting player info...")
        // Only checks that initialize created a client, not that the player is authenticated.
        if (signInClient != null) {
            val activity = ActivityTracker.currentActivity()!!
            PlayGames.getPlayersClient(activity)
                .currentPlayer
                .addOnSuccessListener(PlayerInfoSuccessListener)
                .addOnFailureListener(PlayerInfoFailureListener)
        } else {
            UnityBridge.UnityBridgeCallbacks.instance.onPlayerInfoResult(false)
        }
    }
}
