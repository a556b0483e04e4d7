/*
 * Clears the group's conversation background by passing bg as null, ignores the result, and closes
 * the background dialog.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.viewmodel.ChatViewModel

private class ChatRoomResetBgAction(
    private val viewModel: ChatViewModel, 
    private val groupId: Int, 
    private val showBgDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke()
    {
        viewModel.setConversationBg(groupId = groupId, bg = null, onResult = ChatRoomIgnoreBoolB)
        // The dialog closes at once, without waiting for onResult.
        setShowBgDialog(showBgDialogState = showBgDialogState, value = false)
    }
}
