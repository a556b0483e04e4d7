/*
 * Sends the selected background color as a group setting, then refreshes the conversation list and
 * swallows all errors.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import org.json.JSONObject

internal suspend fun updateBgColorAndRefresh(
    groupId: Int,
    viewModel: ChatViewModel,
    selColor: MutableState<String>
) {
    try {
        val body = JSONObject().put("bg_color", selColor.value)
        val token = AuthManager.chatToken ?: ""
        ChatApiClient.updateGroupSettings(token, groupId, body)
        // Runs only if the settings call did not throw, so a failed update leaves the list
        // unrefreshed.
        viewModel.refreshConversations()
    } catch (_: Exception) {
        // Ignore errors
    }
}
