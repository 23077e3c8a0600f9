/*
 * Saves one snapshot for PlanktonPlayServices.save: opens it (creating it if missing), writes the
 * data, commits it with the description, tells Unity whether all of that worked, and stops.
 */
package com.milafen.plankton.playservices

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.ActivityTracker
import com.milafen.plankton.internal.helper.Logger
import com.milafen.plankton.internal.unity.UnityBridge
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.SnapshotMetadataChange

/**
 * Each start takes fileName, data and description from its intent, answers Unity once through
 * finish and then stops that start.
 */
class SavingService : Service() {

    /**
     * The service is only started, never bound, so it has no binder.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val fileName = intent?.getStringExtra("fileName")
        // A missing data or description becomes an empty string, so only a missing fileName or
        // having no current activity fails the save before it begins.
        val data = intent?.getStringExtra("data").orEmpty()
        val description = intent?.getStringExtra("description").orEmpty()
        val activity = ActivityTracker.currentActivity()
        if (activity == null || fileName == null) {
            finish(false, startId)
            return START_NOT_STICKY
        }
        val client = PlayGames.getSnapshotsClient(activity)
        // true creates the snapshot when it does not exist yet. A throw from the !! below fails
        // the chained task, which the complete listener reports as false.
        client.open(fileName, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED)
            .onSuccessTask { result ->
                val snapshot = result!!.data!!
                // Kotlin encodes the text as UTF-8, and the String(bytes) in
                // SnapshotSuccessListener decodes it the same way.
                snapshot.snapshotContents.writeBytes(data.toByteArray())
                client.commitAndClose(snapshot, SnapshotMetadataChange.Builder().setDescription(description).build())
            }
            .addOnCompleteListener { task ->
                task.exception?.let { Logger.logError(PlanktonPlayServices.TAG, "Failed to save $fileName!", it) }
                // This runs for a failed open, a failed write or commit, and a success alike, so
                // Unity gets an answer in every case the chain reaches.
                finish(task.isSuccessful, startId)
            }
        // With START_NOT_STICKY the service is not restarted with a null intent if the process
        // dies during a save.
        return START_NOT_STICKY
    }

    /**
     * stopSelf(startId) stops the service only if this was its latest start, so a save started
     * later keeps running.
     */
    private fun finish(success: Boolean, startId: Int) {
        UnityBridge.UnityBridgeCallbacks.instance.onSaveResult(success)
        stopSelf(startId)
    }
}
