package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.viewmodel.ChatViewModel

/** Confirm action for the clear-conversation dialog: close it, then clear the conversation. */
internal class ClearConversationAction(
    private val viewModel: ChatViewModel,
    private val groupId: Int,
    private val showClearConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The dialog closes first, so it is already gone even if clearConversation throws.
        showClearConfirm.value = false
        viewModel.clearConversation(groupId, ClearConversationCallback)
    }
}
