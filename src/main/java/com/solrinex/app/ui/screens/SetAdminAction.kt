/*
 * Two pieces handle a member's admin role. SetAdminClickAction checks the admin limit on click and
 * passes the member id and the toggled role to onSetAdmin. SetAdminAction is a suspend call that
 * sends a role change to the server, toasts the outcome and reloads members on success.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast
import com.solrinex.app.model.ChatMember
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
            val resp = ChatApiClient.setGroupAdmin(AuthManager.chatToken ?: "", groupId, targetUserId, isAdmin)
            // A missing success field counts as failure, so only an explicit true shows
            // confirmation and reloads the list.
            if (resp.optBoolean("success", false)) {
                android.widget.Toast.makeText(viewModel.context, if (isAdmin) "已设为管理员" else "已撤销管理员", android.widget.Toast.LENGTH_SHORT).show()
                viewModel.loadMembers(groupId)
            } else {
                android.widget.Toast.makeText(viewModel.context, resp.optString("detail", "操作失败"), android.widget.Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            // Any exception ends in a toast with its message rather than propagating to the
            // calling coroutine.
            android.widget.Toast.makeText(viewModel.context, "操作失败：${e.message}", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}

internal class SetAdminClickAction(
    private val isAdminMember: Boolean,
    private val adminCount: Int,
    private val context: Context,
    private val onSetAdmin: Function2<Int, Boolean, Unit>,
    private val member: ChatMember
) : Function0<Unit> {
    override fun invoke() {
        // Promoting is refused once three admins exist; revoking is always allowed
        if (!this.isAdminMember && this.adminCount >= 3) {
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(this.context, "\u6700\u591a\u53ef\u8bbe\u7f6e3\u4e2a\u7ba1\u7406\u5458", 0).show()
        } else {
            // Inverting the flag makes an admin click revoke and a non-admin click promote. With
            // adminCount 2, a non-admin still passes the check.
            this.onSetAdmin.invoke(this.member.id, !this.isAdminMember)
        }
    }
}
