/*
 * Removes a member from a group on the server, confirms with a toast and reloads the member list;
 * any exception shows a failure toast instead.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel

internal suspend fun kickGroupMember(groupId: Int, targetUserId: Int, viewModel: ChatViewModel) {
    try {
        ChatApiClient.kickMember(AuthManager.chatToken ?: "", groupId, targetUserId)
        Toast.makeText(viewModel.context, "已将该成员移出群聊", Toast.LENGTH_SHORT).show()
        // The reload runs only after the kick call returns without throwing.
        viewModel.loadMembers(groupId)
    } catch (e: Exception) {
        Toast.makeText(viewModel.context, "操作失败：" + e.message, Toast.LENGTH_SHORT).show()
    }
}
