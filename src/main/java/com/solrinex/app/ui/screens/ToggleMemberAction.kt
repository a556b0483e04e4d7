/*
 * Flips one member's id in the shared selection list, choosing remove or add from the isSelected
 * flag captured when the action was built rather than by checking the list itself.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.solrinex.app.model.ChatMember

/** A tap on a row of the remove-members list: picks the member, or drops it if it was picked. */
internal class ToggleMemberAction(
    private val isSelected: Boolean,
    private val selected: SnapshotStateList<Int>,
    private val member: ChatMember,
) : () -> Unit {
    override fun invoke() {
        if (isSelected) selected.remove(member.id) else selected.add(member.id)
    }
}
