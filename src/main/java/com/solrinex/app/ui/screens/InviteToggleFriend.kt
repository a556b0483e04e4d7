/*
 * Builds a handler that adds the friend's id to the selection if absent, or removes it if present.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.solrinex.app.model.Friend

internal fun toggleFriendSelection(selected: SnapshotStateList<Int>, f: Friend): () -> Unit = {
    if (f.id in selected) selected.remove(f.id) else selected.add(f.id)
}
