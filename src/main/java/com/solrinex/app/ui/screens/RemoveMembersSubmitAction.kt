/*
 * Submit callback that passes a copy of the selected ids to onRemove and does nothing when no id
 * is selected.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

private class RemoveMembersSubmitAction(private val selected: SnapshotStateList<Int>, private val onRemove: (List<Int>) -> Unit) : () -> Unit {
    override fun invoke() {
        if (selected.isNotEmpty()) { onRemove(selected.toList()) }
    }
}
