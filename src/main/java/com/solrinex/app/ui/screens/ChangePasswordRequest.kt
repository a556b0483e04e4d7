package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import org.json.JSONObject

internal class ChangePasswordRequest(
    private val pwdLoading: MutableState<Boolean>,
    private val oldPwd: MutableState<String>,
    private val newPwd: MutableState<String>,
    private val pwdMsg: MutableState<String>
) {
    suspend fun run() {
        pwdLoading.value = true
        try {
            val data = JSONObject().apply {
                put("old_password", oldPwd.value)
                put("new_password", newPwd.value)
            }
            val resp = ApiClient.postAuthRaw("/api/auth/change-password", AuthManager.token ?: "", data)
            // The token names the user. A null answer (no connection, or a body that is not JSON)
            // fails this cast, and the catch reports it as a network error.
            val json = resp as JSONObject
            pwdMsg.value = if (json.optBoolean("success")) "修改成功" else json.optString("error", "失败")
            // Fields are cleared only on success, so a failed attempt can be corrected.
            if (json.optBoolean("success")) {
                oldPwd.value = ""
                newPwd.value = ""
            }
        } catch (e: Exception) { pwdMsg.value = "网络错误" }
        // Reached after success and after caught failures, so ChangePasswordClick accepts the next
        // tap.
        pwdLoading.value = false
    }
}
