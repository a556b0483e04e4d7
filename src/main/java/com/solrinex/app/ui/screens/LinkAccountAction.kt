/*
 * Sends a request to link an existing account, using a username and an old password, and reports
 * the outcome through Compose state that it shares with the screen. submit checks the old password
 * locally, sets the loading flag, and runs the request in a coroutine. On success it closes the
 * link dialog and returns the form to login mode with the account filled in. On failure it shows
 * an error message, and it always clears the loading flag when it finishes.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class LinkAccountAction(
    private val scope: CoroutineScope,
    private val linkOldPwd: MutableState<String>,
    private val errorMsg: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val linkUsername: MutableState<String>,
    private val showLinkDialog: MutableState<Boolean>,
    private val isLoginMode: MutableState<Boolean>,
    private val account: MutableState<String>,
    private val password: MutableState<String>,
) : () -> Unit {
    fun submit() {
        // A blank or whitespace-only old password stops the submit before any loading state or
        // request starts.
        if (linkOldPwd.value.isBlank()) {
            errorMsg.value = "请输入原密码"
            return
        }
        isLoading.value = true
        scope.launch {
            try {
                val body = JSONObject().apply {
                    put("username", linkUsername.value)
                    put("old_password", linkOldPwd.value)
                }
                val data = ApiClient.postRaw("/api/auth/link", body)
                if (data.optBoolean("success")) {
                    errorMsg.value = ""
                    showLinkDialog.value = false
                    isLoginMode.value = true
                    account.value = linkUsername.value
                    password.value = ""
                    errorMsg.value = "关联成功，请登录"
                } else {
                    // The server's "message" is preferred over "error", and a fixed fallback is
                    // used when neither is present.
                    errorMsg.value = data.optString("message", data.optString("error", "关联失败"))
                }
            } catch (_: Exception) {
                // Any exception in the request or JSON handling ends up here and shows a generic
                // network error.
                errorMsg.value = "网络错误"
            }
            isLoading.value = false
        }
    }

    /**
     * Implementing () -> Unit lets an instance be passed directly wherever a click handler is
     * expected.
     */
    override fun invoke() {
        submit()
    }
}
