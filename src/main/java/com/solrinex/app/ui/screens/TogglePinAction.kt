/*
 * Menu action that flips a conversation's pin by calling pinConversation with the negated captured
 * flag, then clears the menu conversation.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Conversation
import com.solrinex.app.viewmodel.ChatViewModel
import kotlin.jvm.internal.Lambda

internal class TogglePinAction(private val viewModel: ChatViewModel, private val conversation: Conversation, private val menuConvState: MutableState<Conversation?>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // It uses the pinned value captured at construction, so a conversation with pinned=true
        // sends false.
        viewModel.pinConversation(conversation.id, !conversation.pinned)
        writeMenuConversation(menuConvState, null)
    }
}
