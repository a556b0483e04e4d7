/*
 * A no-argument callback that hands onInvited a copy of the selected ids made by toList, so later
 * selection changes don't alter it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class InviteConfirmAction(
    private val onInvited: Function1<List<Int>, Unit>,
    private val selected: SnapshotStateList<Int>
) : Function0<Unit> {
    override fun invoke() {
        this.onInvited.invoke(this.selected.toList())
    }
}
