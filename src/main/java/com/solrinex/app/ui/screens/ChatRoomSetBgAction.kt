/*
 * Sets the group's conversation background to the given string, ignores the Boolean result, and
 * closes the background dialog.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.viewmodel.ChatViewModel

private class ChatRoomSetBgAction(
    private val viewModel: ChatViewModel, 
    private val groupId: Int, 
    private val background: String, 
    private val showBgDialogState: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke()
    {
        viewModel.setConversationBg(groupId = groupId, bg = background, onResult = ChatRoomIgnoreBoolA)
        // The dialog is hidden immediately after the request starts, not after onResult reports.
        setShowBgDialog(showBgDialogState = showBgDialogState, value = false)
    }
}
