/*
 * Handles the login and registration form, choosing the path by isLoginMode and reporting through
 * MutableState shared with the composable. Login posts the account and password. On success it
 * copies the token and user fields into AuthManager, then either stores or clears the saved
 * credentials before calling onLoginSuccess. Registration first checks regMode and that both
 * passwords match, then posts the form. Success switches to login mode. A USER_EXISTS_LINK code
 * fills the link fields and opens the dialog that LinkAccountAction submits.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class LoginSubmitAction(
    private val scope: CoroutineScope,
    private val isLoading: MutableState<Boolean>,
    private val errorMsg: MutableState<String>,
    private val onLoginSuccess: () -> Unit,
    private val isLoginMode: MutableState<Boolean>,
    private val account: MutableState<String>,
    private val password: MutableState<String>,
    private val saveCredentials: MutableState<Boolean>,
    private val regMode: MutableState<String>,
    private val password2: MutableState<String>,
    private val username: MutableState<String>,
    private val email: MutableState<String>,
    private val phone: MutableState<String>,
    private val linkUsername: MutableState<String>,
    private val linkExistingSource: MutableState<String>,
    private val linkOldPwd: MutableState<String>,
    private val showLinkDialog: MutableState<Boolean>,
) : () -> Unit {
    fun submit() {
        // Returns early while a request is already running, and clears any earlier error before
        // starting a new attempt.
        if (isLoading.value) return
        errorMsg.value = ""
        scope.launch {
            isLoading.value = true
            try {
                if (isLoginMode.value) {
                    val body = JSONObject().apply {
                        put("account", account.value.trim())
                        put("password", password.value)
                    }
                    val data = ApiClient.postRaw("/api/auth/login", body)
                    if (data.optBoolean("success")) {
                        // getString, getJSONObject and getInt throw if a field is missing, and the
                        // catch block then shows that exception's message as a network error.
                        val token = data.getString("token")
                        val user = data.getJSONObject("user")

                        AuthManager.token = token
                        AuthManager.userId = user.getInt("id")
                        AuthManager.username = user.getString("username")
                        AuthManager.userRole = user.optString("role", "user")

                        AuthManager.chatToken = token
                        AuthManager.chatUserId = 0
                        AuthManager.nickname = user.optString("nickname", "")
                        // The saved account is trimmed in the same way as the value sent in the
                        // login body, while the password is stored exactly as typed.
                        if (saveCredentials.value) {
                            AuthManager.savedAccount = account.value.trim()
                            AuthManager.savedPassword = password.value
                            AuthManager.saveCredentials = true
                        } else {
                            AuthManager.savedAccount = null
                            AuthManager.savedPassword = null
                            AuthManager.saveCredentials = false
                        }
                        onLoginSuccess()
                    } else {
                        errorMsg.value = data.optString("error", "登录失败")
                    }
                } else {
                    // These local checks exit with return@launch, which skips the final loading
                    // reset, so each one clears isLoading itself.
                    if (regMode.value == "closed") {
                        errorMsg.value = "注册已关闭，请联系管理员"
                        isLoading.value = false
                        return@launch
                    }

                    if (password.value != password2.value) {
                        errorMsg.value = "两次输入的密码不一致"
                        isLoading.value = false
                        return@launch
                    }

                    val body = JSONObject().apply {
                        put("username", username.value.trim())
                        put("password", password.value)
                        // A blank email or phone is left out of the body entirely, and non-blank
                        // values are sent trimmed.
                        if (email.value.isNotBlank()) put("email", email.value.trim())
                        if (phone.value.isNotBlank()) put("phone", phone.value.trim())
                    }
                    val data = ApiClient.postRaw("/api/auth/register", body)

                    if (data.optBoolean("success")) {
                        errorMsg.value = data.optString("message", "注册成功")
                        isLoginMode.value = true
                        // Prefills the login account with the username exactly as typed, without
                        // trimming, while the request sent the trimmed value.
                        account.value = username.value
                    } else if (data.optString("code") == "USER_EXISTS_LINK") {
                        // The account already exists elsewhere; offer to link it
                        linkUsername.value = username.value.trim()
                        linkExistingSource.value = data.optString("existing_source", "彩聊")
                        // Clearing the old password means that LinkAccountAction's blank check
                        // forces the user to enter it again in the dialog.
                        linkOldPwd.value = ""
                        showLinkDialog.value = true
                        errorMsg.value = ""
                    } else {
                        // The order here is the reverse of the link action: "error" is preferred
                        // over "message", and a fixed fallback is used last.
                        val msg = data.optString("error", data.optString("message", "注册失败"))
                        errorMsg.value = msg
                    }
                }
            } catch (e: Exception) {
                errorMsg.value = "网络错误: ${e.message}"
            }
            // Runs after the login path, the registration request path and the catch block, but
            // not after the early local-check returns.
            isLoading.value = false
        }
    }

    override fun invoke() {
        submit()
    }
}
