/*
 * Asks the backend to approve one pending registration and reports the outcome only through
 * onResult, never by throwing. On success it records the id in shownApprovalIds and replaces
 * _pendingApprovals with a copy that lacks that id.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import org.json.JSONObject

/** 调用后端 approve 接口 */
suspend fun MainViewModel.approveRegistration(approvalId: Int, onResult: (Boolean, String) -> Unit) {
    try {
        val token = AuthManager.token
        // A null or empty token fails at once, before any request is sent.
        if (token.isNullOrEmpty()) {
            onResult(false, "未登录")
            return
        }
        val result = ApiClient.postAuthRaw(
            "/api/admin/approvals/$approvalId/approve",
            token,
            JSONObject()
        )
        if (result != null && result.optBoolean("success")) {
            shownApprovalIds.add(approvalId)
            _pendingApprovals.value = _pendingApprovals.value.filter { it.id != approvalId }
            onResult(true, "已同意")
        } else {
            // A null response gives the generic text; a non-null one passes its "error" field,
            // which optString returns as empty when absent.
            onResult(false, result?.optString("error") ?: "操作失败")
        }
    } catch (e: Exception) {
        onResult(false, e.message ?: "网络错误")
    }
}
