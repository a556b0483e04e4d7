/*
 * Renames a group on the server using the trimmed name; no local state changes here, and any
 * exception only shows a failure toast.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel

internal suspend fun renameGroup(groupId: Int, nn: String, viewModel: ChatViewModel) {
    try {
        ChatApiClient.renameGroup(AuthManager.chatToken ?: "", groupId, nn.trim())
    } catch (e: Exception) {
        Toast.makeText(viewModel.context, "修改失败：" + e.message, Toast.LENGTH_SHORT).show()
    }
}
