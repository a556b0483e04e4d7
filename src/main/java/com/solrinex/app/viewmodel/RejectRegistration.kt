/*
 * Rejects a pending registration approval through the admin API and reports a success flag and a
 * message to the callback.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import org.json.JSONObject

suspend fun MainViewModel.rejectRegistration(onResult: (Boolean, String) -> Unit, approvalId: Int) {
    try {
        val token = AuthManager.token
        // Without a token no request is sent.
        if (token.isNullOrEmpty()) { onResult(false, "未登录"); return }
        val resp = ApiClient.postAuthRaw("/api/admin/approvals/$approvalId/reject", token, JSONObject())
        if (resp != null && resp.optBoolean("success")) {
            // The approval is removed by id, so an id that is already absent leaves the list
            // unchanged.
            shownApprovalIds.add(approvalId)
            _pendingApprovals.value = _pendingApprovals.value.filter { it.id != approvalId }
            onResult(true, "已拒绝")
        } else
            onResult(false, resp?.optString("error") ?: "操作失败")
    } catch (e: Exception) {
        // Exceptions become a failure callback instead of propagating.
        onResult(false, e.message ?: "网络错误")
    }
}
