package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

class ClearConversationAction(private val viewModel: ChatViewModel, private val groupId: Int, private val showClearConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        // Hides the confirmation first, then has the view model clear this group's conversation.
        showClearConfirm.value = false
        viewModel.clearConversation(groupId)
    }
}
