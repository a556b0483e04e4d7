/*
 * Uploads the avatar, saves the value the server returns in AuthManager, refreshes conversations,
 * then reports the outcome and a message to onDone.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager

internal suspend fun runAvatarUpdate(t: String, bytes: ByteArray, mimeType: String, model: ChatViewModel, onDone: (Boolean, String) -> Unit) {
    try {
        val s = ChatApiClient.uploadAvatar(t, bytes, mimeType)
        AuthManager.setAvatar(s)
        model.refreshConversations()
        onDone(true, "头像已更新")
    } catch (e: Exception) {
        // Any failing step skips the steps after it; an exception with no message is reported with
        // a fixed fallback text.
        onDone(false, e.message ?: "上传失败")
    }
}
