/*
 * Callback that closes the members dialog by writing false to its shown state through
 * setShowMembersDialog.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ChatRoomHideMembersDialog(
    private val showMembersDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke()
    {
        setShowMembersDialog(showMembersDialogState = showMembersDialogState, value = false)
    }
}
