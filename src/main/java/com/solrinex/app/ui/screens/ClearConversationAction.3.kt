package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

internal class ClearConversationAction(
    private val viewModel: ChatViewModel,
    private val groupId: Int,
    private val showClearConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Hidden before clearing starts, so the prompt closes even if the clear fails.
        showClearConfirm.value = false
        viewModel.clearConversation(groupId, ClearConversationRefresh(viewModel))
    }
}
