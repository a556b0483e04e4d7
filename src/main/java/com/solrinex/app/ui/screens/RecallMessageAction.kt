package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.viewmodel.ChatViewModel

private class RecallMessageAction(
    private val viewModel: ChatViewModel,
    private val menuMsg: ChatMessage,
    private val showMsgMenuDelegate: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        // Recall is requested, then the menu closes without awaiting the result.
        viewModel.recallMessage(menuMsg); showMsgMenuDelegate.value =
            null
    }
}
