/*
 * Sends a caller-built settings JSON body for a group, then refreshes the conversations.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import org.json.JSONObject

private suspend fun updateGroupSettingsAndRefresh(
    groupId: Int,
    body: JSONObject,
    viewModel: ChatViewModel
) {
    // Exceptions from either step are dropped, so callers get no failure signal.
    try {
        val token = AuthManager.chatToken ?: ""
        ChatApiClient.updateGroupSettings(token, groupId, body)
        viewModel.refreshConversations()
    } catch (_: Exception) {
        // Ignore errors
    }
}
