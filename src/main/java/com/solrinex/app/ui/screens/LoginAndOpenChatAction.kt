/*
 * Click action that checks the user's role before opening the chat screen, then makes sure a chat
 * token exists before navigating. It runs in the supplied coroutine scope and reports through
 * three shared states: showPermissionDialog for denied roles, isLoggingIn for progress, and
 * loginError for failures. Every path past the role check sets isLoggingIn back to false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.solrinex.app.ui.navigation.Screen
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import com.solrinex.app.viewmodel.MainViewModel
import com.solrinex.app.viewmodel.silentLogin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LoginAndOpenChatAction(
    private val scope: CoroutineScope,
    private val viewModel: MainViewModel,
    private val navController: NavController,
    private val isLoggingIn: MutableState<Boolean>,
    private val loginError: MutableState<String?>,
    private val showPermissionDialog: MutableState<Boolean>
) : () -> kotlin.Unit {
    
    override fun invoke() {
        scope.launch {
            // Lowercased so a role such as "VIP" matches "vip"; any role not listed, for example
            // "user", opens the permission dialog instead.
            val role = viewModel.refreshRole().lowercase()
            // Only VIP tiers and admins may open the chat
            val canUse = when (role) {
                "svip", "vip", "admin", "super_admin" -> true
                else -> false
            }
            
            if (!canUse) {
                showPermissionDialog.value = true
                return@launch
            }
            
            // Progress is shown only after the role check, so denied users never see a loading
            // state; any previous error is cleared here.
            isLoggingIn.value = true
            loginError.value = null
            
            try {
                // A non-blank token skips login and navigates at once; otherwise a silent login
                // uses the saved credentials.
                if (AuthManager.getChatToken().isNullOrBlank()) {
                    val username = AuthManager.getUsername() ?: ""
                    val savedPwd = AuthManager.getSavedPassword() ?: ""
                    // A missing username or password ends the attempt with an error instead of
                    // calling the login.
                    if (username.isBlank() || savedPwd.isBlank()) {
                        isLoggingIn.value = false
                        loginError.value = "请先保存账号密码"
                        return@launch
                    }
                    val success = ChatViewModel.silentLogin(username, savedPwd)
                    isLoggingIn.value = false
                    if (success) {
                        navController.navigate(Screen.Chat.route)
                    } else {
                        loginError.value = "聊天服务连接失败，请稍后重试"
                    }
                } else {
                    isLoggingIn.value = false
                    navController.navigate(Screen.Chat.route)
                }
            } catch (e: Exception) {
                // Any exception from token lookup, login or navigation lands here; a fixed text is
                // used when the message is null.
                isLoggingIn.value = false
                loginError.value = e.message ?: "连接失败"
            }
        }
    }
}
