/*
 * Posts the selected colour as the group's bg_color setting on a coroutine, then refreshes the
 * conversation list only if that call didn't throw.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Saves the chosen background colour for the group and closes the dialog. */
class ApplyBgColorClick(private val scope: CoroutineScope, private val groupId: Int, private val viewModel: ChatViewModel, private val selColor: MutableState<String>, private val showBgDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                val body = JSONObject().put("bg_color", selColor.value)
                // A missing chat token is sent as an empty string.
                val token = AuthManager.chatToken ?: ""
                ChatApiClient.updateGroupSettings(token, groupId, body)
            } catch (e: Exception) {
                // Skips the refresh when the update throws.
                return@launch
            }
            try {
                viewModel.refreshConversations()
            } catch (e: Exception) {
            }
        }
        // Runs right after launch returns, so the dialog closes before the request finishes.
        showBgDialog.value = false
    }
}
