/*
 * Submits a friend request through the API client and reports success, or the failure message or a
 * fallback text, to onResult instead of throwing.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/** 发送好友申请 */
internal suspend fun sendFriendRequest(token: String, username: String, message: String, onResult: (Boolean, String) -> Unit) {
    try {
        ChatApiClient.sendFriendRequest(token, username, message)
        onResult(true, "申请已发送")
    } catch (e: Exception) {
        onResult(false, e.message ?: "发送失败")
    }
}
