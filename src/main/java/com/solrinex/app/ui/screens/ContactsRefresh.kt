/*
 * Raises isRefreshing, asks the view model to refresh friends and conversations, then clears the
 * flag after a 500 ms pause.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.delay

internal suspend fun refreshContacts(
    viewModel: ChatViewModel,
    isRefreshing: MutableState<Boolean>
) {
    isRefreshing.value = true
    viewModel.refreshFriends()
    viewModel.refreshConversations()
    delay(500)
    isRefreshing.value = false
}
