/*
 * Hides the confirmation, then deletes the conversation held in menuConv, ignoring the completion
 * result.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.Conversation
import com.solrinex.app.viewmodel.ChatViewModel

internal class ChatListScreenDeleteAction(
    private val viewModel: ChatViewModel,
    private val menuConv: MutableState<Conversation?>,
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        // Throws if no conversation is selected, so menuConv must be set before this runs.
        val conv = menuConv.value!!
        showDeleteConfirm.value = false
        viewModel.deleteConversation(conv) { _ -> }
    }
}
