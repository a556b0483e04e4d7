package com.solrinex.app

import androidx.compose.runtime.MutableState
import com.solrinex.app.ui.theme.AuthManager

/** 登出操作：清除登录态 */
private fun logoutAction(isLoggedIn: MutableState<Boolean>): () -> Unit {
    // Nothing happens until the returned closure is invoked; AuthManager is cleared first.
    return {
        // 清除 AuthManager 登录信息
        AuthManager.logout()
        // 更新本地登录状态
        isLoggedIn.value = false
    }
}
