// Stand-in for Google Play Games services v2 snapshots (see com.google.android.gms.games in stubs/): a snapshot is a
// folder holding its data and its description.
package com.google.android.gms.games.snapshot

import java.io.File

class SnapshotMetadata internal constructor(val uniqueName: String, val description: String?)

class SnapshotMetadataChange private constructor(val description: String?) {
    class Builder {
        private var description: String? = null

        fun setDescription(description: String) = apply { this.description = description }

        fun build() = SnapshotMetadataChange(description)
    }
}

class SnapshotContents internal constructor(private var bytes: ByteArray) {
    fun readFully(): ByteArray = bytes.copyOf()

    fun writeBytes(content: ByteArray): Boolean {
        bytes = content.copyOf()
        // This never fails; the SDK returns false when the write fails.
        return true
    }
}

class Snapshot internal constructor(private val folder: File) {
    private val data = File(folder, "data")
    private val description = File(folder, "description")

    val snapshotContents = SnapshotContents(if (data.exists()) data.readBytes() else ByteArray(0))
    val metadata: SnapshotMetadata
        get() = SnapshotMetadata(folder.name, if (description.exists()) description.readText() else null)

    internal fun commit(change: SnapshotMetadataChange): SnapshotMetadata {
        data.writeBytes(snapshotContents.readFully())
        change.description?.let { description.writeText(it) }
        return metadata
    }
}
