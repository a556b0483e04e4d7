/*
 * Blocks a friend, then reloads friends and conversations, reporting true only when all three
 * calls succeed.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/** 拉黑好友后刷新好友列表与对话列表。 */
suspend fun ChatViewModel.blockFriendAndRefresh(t: String, friendId: Int, onResult: (Boolean) -> Unit) {
    try {
        ChatApiClient.blockFriend(t, friendId)
    } catch (e: Exception) {
        // A failed block skips both refreshes.
        onResult(false)
        return
    }
    try {
        refreshFriends()
        // 同时刷新对话列表
        refreshConversations()
        onResult(true)
    } catch (e: Exception) {
        onResult(false)
    }
}
