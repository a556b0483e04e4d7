/*
 * Callback that reloads the view model's conversation list each time a clear result arrives.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.ChatViewModel

internal class ClearConversationRefresh(
    private val viewModel: ChatViewModel,
) : (Boolean) -> Unit {
    override fun invoke(cleared: Boolean) {
        viewModel.refreshConversations()
    }
}
