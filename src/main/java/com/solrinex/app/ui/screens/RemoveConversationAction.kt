/*
 * Delete action for one conversation: it closes any open swipe, then calls removeConversationLocal
 * with a RefreshOnFalse callback, so a false result triggers refreshConversations.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Conversation
import com.solrinex.app.viewmodel.ChatViewModel
import kotlin.jvm.internal.Lambda

internal class RemoveConversationAction(private val viewModel: ChatViewModel, private val conversation: Conversation, private val openSwipeIdState: MutableState<Int?>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        writeOpenSwipeId(openSwipeIdState, null)
        viewModel.removeConversationLocal(conversation, RefreshOnFalse(viewModel))
    }
}
