/*
 * Accepts a friend request, then reloads friends and conversations; onResult fires exactly once
 * either way and does not report success.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/** 同意好友请求后刷新好友列表和对话列表。 */
suspend fun ChatViewModel.acceptRequestAndRefresh(token: String, requestId: Int, onResult: () -> Unit) {
    try {
        ChatApiClient.acceptFriendRequest(token, requestId)
    } catch (_: Exception) {
        onResult()
        return
    }
    // 同意后刷新好友列表和对话列表
    try {
        refreshFriends()
        // Skipped when refreshFriends throws.
        refreshConversations()
    } catch (_: Exception) {}
    onResult()
}
