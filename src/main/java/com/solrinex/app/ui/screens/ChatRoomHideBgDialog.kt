/*
 * Callback that closes the background dialog by writing false to its shown state through
 * setShowBgDialog.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ChatRoomHideBgDialog(
    private val showBgDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke()
    {
        setShowBgDialog(showBgDialogState = showBgDialogState, value = false)
    }
}
