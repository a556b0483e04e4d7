/*
 * Saves a nickname on the server, then copies it locally and refreshes conversations, reporting
 * the outcome and a message to onDone.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager

internal suspend fun runNicknameUpdate(t: String, nickname: String, model: ChatViewModel, onDone: (Boolean, String) -> Unit) {
    try {
        ChatApiClient.updateProfile(t, nickname)
        // Runs only after the server call returns, so a failed update leaves the local nickname
        // unchanged.
        AuthManager.setNickname(nickname)
        model.refreshConversations()
        onDone(true, "昵称已更新")
    } catch (e: Exception) {
        onDone(false, e.message ?: "更新失败")
    }
}
