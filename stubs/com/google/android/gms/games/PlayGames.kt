// Stand-in for Google Play Games services v2 (package com.google.android.gms.games): no Google account or server. The
// player starts signed out; signIn signs in a local player, kept in the app's preferences. Snapshots are folders under
// the app's files dir, one set per player, and need a signed-in player, as do the player and a server auth code,
// which is fresh on every request. Every answer is a real Task.
package com.google.android.gms.games

import android.app.Activity
import android.content.Context
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.UUID

private const val PLAYER_ID = "playerId"

private fun preferences(context: Context) = context.getSharedPreferences("play_games", Context.MODE_PRIVATE)

/** The block's result for the signed-in player's id, or the failure. */
private fun <T> whenSignedIn(context: Context, block: (String) -> T): Task<T> = try {
    Tasks.forResult(block(preferences(context).getString(PLAYER_ID, null) ?: throw IllegalStateException("No player is signed in.")))
} catch (e: Exception) {
    Tasks.forException(e)
}

object PlayGames {
    @JvmStatic
    fun getGamesSignInClient(activity: Activity) = GamesSignInClient(activity)

    @JvmStatic
    fun getSnapshotsClient(activity: Activity) = SnapshotsClient(activity)

    @JvmStatic
    fun getPlayersClient(activity: Activity) = PlayersClient(activity)
}

class AuthenticationResult(val isAuthenticated: Boolean)

class Player(val playerId: String, val displayName: String)

class GamesSignInClient internal constructor(private val activity: Activity) {

    fun isAuthenticated(): Task<AuthenticationResult> =
        Tasks.forResult(AuthenticationResult(preferences(activity).contains(PLAYER_ID)))

    fun signIn(): Task<AuthenticationResult> {
        if (!preferences(activity).contains(PLAYER_ID)) {
            preferences(activity).edit().putString(PLAYER_ID, UUID.randomUUID().toString()).apply()
        }
        return Tasks.forResult(AuthenticationResult(true))
    }

    fun requestServerSideAccess(serverClientId: String, forceRefreshToken: Boolean): Task<String> =
        whenSignedIn(activity) { "4/" + UUID.randomUUID() }
}

class PlayersClient internal constructor(private val activity: Activity) {
    val currentPlayer: Task<Player>
        get() = whenSignedIn(activity) { Player(it, "Player " + it.take(6)) }
}

class SnapshotsClient internal constructor(private val activity: Activity) {

    class DataOrConflict<T> internal constructor(val data: T?)

    companion object {
        const val RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3
    }

    fun open(fileName: String, createIfNotFound: Boolean, conflictPolicy: Int): Task<DataOrConflict<Snapshot>> =
        whenSignedIn(activity) { playerId ->
            val folder = File(activity.filesDir, "snapshots/$playerId/$fileName")
            check(folder.isDirectory || createIfNotFound && folder.mkdirs()) { "No snapshot $fileName." }
            DataOrConflict(Snapshot(folder))
        }

    fun commitAndClose(snapshot: Snapshot, metadataChange: SnapshotMetadataChange): Task<SnapshotMetadata> =
        whenSignedIn(activity) { snapshot.commit(metadataChange) }
}
