/*
 * Closes the remark editor when invoked, but does nothing while busy is true, so the editor stays
 * open during a save.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class FriendDetailEditDismiss(
    private val busy: MutableState<Boolean>,
    private val showEditRemark: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!busy.value) {
            showEditRemark.value = false
        }
    }
}
