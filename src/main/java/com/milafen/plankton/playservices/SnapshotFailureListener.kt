/*
 * Logs a snapshot that could not be opened; Unity still gets the empty text from load.
 */
package com.milafen.plankton.playservices

import com.milafen.plankton.internal.helper.Logger
import com.google.android.gms.tasks.OnFailureListener

object SnapshotFailureListener : OnFailureListener {

    override fun onFailure(exception: Exception) {
        Logger.logError("PlanktonPlayServices", "Failed to open the snapshot!", exception)
    }

}
