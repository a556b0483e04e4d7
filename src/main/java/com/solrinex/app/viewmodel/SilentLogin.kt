/*
 * Signs in to the chat server, and registers then logs in again when the first login throws.
 * AuthManager identity fields are wiped before any request and refilled only from a login response
 * with a non-empty token. The first login may also push a nickname through updateProfile, ignoring
 * its failure. The result is true only when a token was stored.
 */
package com.solrinex.app.viewmodel

import android.util.Log
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import org.json.JSONObject

/**
 * 静默登录聊天服务器（登录失败时自动注册）。
 *
 * 先清空旧的 Token/UserId/昵称/头像，只有登录或注册成功后才写入新身份。
 * 登录成功后若本地昵称与服务端不同，则同步到服务端。
 */
suspend fun ChatViewModel.Companion.silentLogin(account: String, password: String): Boolean {
    // 只有登录或注册成功后才填入新身份，避免旧账号继续显示。
    AuthManager.chatToken = null
    AuthManager.chatUserId = 0
    AuthManager.nickname = null
    AuthManager.avatar = null

    val loginBody = JSONObject().put("account", account).put("password", password)

    return try {
        val json = ChatApiClient.postPublic("/api/auth/login", loginBody)
        // A reply without success returns false and never tries registration; only a thrown
        // exception leads there.
        if (!json.optBoolean("success")) false
        else {
            val token = json.optString("token")
            val user = json.optJSONObject("user")
            if (token.isNotEmpty()) {
                AuthManager.chatToken = token
                AuthManager.chatUserId = user?.optInt("id", 0) ?: 0
                val remoteNickname = user?.optString("nickname", "") ?: ""
                AuthManager.nickname = remoteNickname.ifEmpty { account }
                val remoteAvatar = user?.optString("avatar", "") ?: ""
                if (remoteAvatar.isNotEmpty()) {
                    AuthManager.avatar = remoteAvatar
                }
                // 如果本地昵称与服务端不同，同步到服务端
                val localNickname = AuthManager.nickname?.takeIf { it.isNotBlank() }
                if (localNickname != null && remoteNickname != localNickname) {
                    try {
                        ChatApiClient.updateProfile(token, localNickname)
                    } catch (_: Exception) {}
                }
                true
            } else false
        }
    } catch (e: Exception) {
        // 登录失败，尝试注册
        Log.d("ChatViewModel", "Login failed: ${e.message}, trying register...")
        try {
            val registerBody = JSONObject()
                .put("username", account)
                .put("password", password)
                .put("nickname", AuthManager.nickname.takeIf { !it.isNullOrBlank() } ?: account)
            val registerJson = ChatApiClient.postPublic("/api/auth/register", registerBody)
            if (registerJson.optBoolean("success") || registerJson.optString("message").contains("审批")) {
                // 注册需要审批的也视为成功（账号已创建）
                // 重新登录
                val json2 = ChatApiClient.postPublic("/api/auth/login", loginBody)
                if (json2.optBoolean("success")) {
                    val token2 = json2.optString("token")
                    val user2 = json2.optJSONObject("user")
                    if (token2.isNotEmpty()) {
                        AuthManager.chatToken = token2
                        AuthManager.chatUserId = user2?.optInt("id", 0) ?: 0
                        // An empty server nickname is kept as it is here, and no profile sync
                        // follows.
                        AuthManager.nickname = user2?.optString("nickname", account) ?: account
                        val remoteAvatar = user2?.optString("avatar", "") ?: ""
                        if (remoteAvatar.isNotEmpty()) {
                            AuthManager.avatar = remoteAvatar
                        }
                        true
                    } else false
                } else false
            } else false
        } catch (regEx: Exception) {
            // Both failures end in false, leaving the identity cleared.
            Log.e("ChatViewModel", "Register also failed: ${regEx.message}")
            false
        }
    }
}
