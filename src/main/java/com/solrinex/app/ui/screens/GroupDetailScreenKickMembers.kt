package com.solrinex.app.ui.screens

import android.widget.Toast
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel

internal suspend fun kickMembers(targets: List<Int>, viewModel: ChatViewModel, groupId: Int) {
    // On failure the list is reloaded and an error is shown; members kicked before the error stay removed.
    try {
        val token = AuthManager.chatToken ?: ""
        // One request per id, in list order; the success toast appears only if every kick
        // succeeds.
        targets.forEach { id -> ChatApiClient.kickMember(token, groupId, id) }
        viewModel.loadMembers(groupId)
        Toast.makeText(viewModel.context, "已移除 ${targets.size} 人", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        viewModel.loadMembers(groupId)
        Toast.makeText(viewModel.context, "移除失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
