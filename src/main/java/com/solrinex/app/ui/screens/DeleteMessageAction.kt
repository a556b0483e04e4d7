/*
 * A menu callback that asks the view model to delete the chosen message and then nulls the shared
 * menu state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.viewmodel.ChatViewModel

private class DeleteMessageAction(
    private val viewModel: ChatViewModel,
    private val menuMsg: ChatMessage,
    private val showMsgMenuDelegate: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        // Deletion is requested; the menu closes without awaiting the result.
        viewModel.deleteMessage(menuMsg); showMsgMenuDelegate.value =
            null
    }
}
