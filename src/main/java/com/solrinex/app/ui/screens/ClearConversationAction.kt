/*
 * Builds the confirm action for clearing a conversation in two forms. Both hide the confirm dialog
 * and then call clearConversation. The function reads the conversation from menuConvState, so the
 * menu must still hold it, and passes a no-op callback. The class takes a fixed group id and
 * passes ClearConversationRefresh.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Conversation
import com.solrinex.app.viewmodel.ChatViewModel

internal fun ClearConversationAction(
    viewModel: ChatViewModel,
    menuConvState: MutableState<Conversation?>,
    showClearConfirmState: MutableState<Boolean>,
): () -> Unit = {
    val conv = menuConvState.value!!
    showClearConfirmState.value = false
    viewModel.clearConversation(conv.id, ClearConversationDone)
}

/** Confirm action for the clear-conversation dialog: close it, then clear the conversation. */
internal class ClearConversationAction(
    private val viewModel: ChatViewModel,
    private val groupId: Int,
    private val showClearConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClearConfirm.value = false
        viewModel.clearConversation(groupId, ClearConversationRefresh(viewModel))
    }
}
