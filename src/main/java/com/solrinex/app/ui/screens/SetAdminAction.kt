package com.solrinex.app.ui.screens

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * 设置 / 撤销管理员的挂起操作
 */
internal class SetAdminAction(
    private val groupId: Int,
    private val targetUserId: Int,
    private val isAdmin: Boolean,
    private val viewModel: ChatViewModel
) {
    suspend operator fun invoke() {
        try {
            val resp = ChatApiClient.setGroupAdmin(AuthManager.getChatToken() ?: "", groupId, targetUserId, isAdmin)
            // A missing success field counts as failure.
            if (resp.optBoolean("success", false)) {
                android.widget.Toast.makeText(viewModel.context, if (isAdmin) "已设为管理员" else "已撤销管理员", android.widget.Toast.LENGTH_SHORT).show()
                // Members reload only on success.
                viewModel.loadMembers(groupId)
            } else {
                // Shows the server's detail text when present, otherwise a generic failure
                // message.
                android.widget.Toast.makeText(viewModel.context, resp.optString("detail", "操作失败"), android.widget.Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception ends up here and is shown with its message.
            android.widget.Toast.makeText(viewModel.context, "操作失败：${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
