/*
 * Grants the admin role to each selected member id in turn, then reloads the member list once and
 * shows a single toast.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * 将选中的成员逐个设置为群管理员，完成后刷新成员列表
 */
private suspend fun setGroupAdmins(selected: List<Int>, viewModel: ChatViewModel, groupId: Int) {
    try {
        // Calls run one after another; if one throws, the remaining ids and the reload are skipped
        // and the error toast shows instead.
        for (id in selected) {
            ChatApiClient.setGroupAdmin(AuthManager.chatToken ?: "", groupId, id, true)
        }
        viewModel.loadMembers(groupId)
        Toast.makeText(viewModel.context, "已设置管理员", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(viewModel.context, "操作失败：" + e.message, Toast.LENGTH_SHORT).show()
    }
}
