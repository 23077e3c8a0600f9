/*
 * Puts the text of an opened snapshot into the box that PlanktonPlayServices.load reports to Unity.
 */
package com.milafen.plankton.playservices

import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.jvm.internal.Ref

class SnapshotSuccessListener(private val snapshotData: Ref.ObjectRef<String>) :
    OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>> {

    override fun onSuccess(result: SnapshotsClient.DataOrConflict<Snapshot>?) {
        result?.data?.let { snapshotData.element = String(it.snapshotContents.readFully()) }
    }

}
