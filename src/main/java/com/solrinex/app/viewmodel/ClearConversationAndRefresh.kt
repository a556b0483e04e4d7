/*
 * Clears the caller's copy of a conversation on the server, then empties the loaded messages if
 * that conversation is the open one.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/** 清空我的会话记录；若为当前会话则同时清空已加载的消息。 */
suspend fun ChatViewModel.clearConversationAndRefresh(t: String, convId: Int, onResult: (Boolean) -> Unit) {
    try {
        ChatApiClient.clearMineConversation(t, convId)
    } catch (e: Exception) {
        onResult(false)
        return
    }
    try {
        // 本地立刻清空当前会话消息
        if (currentGroup?.id == convId) {
            messages = emptyList()
            hasMore = false
        }
        onResult(true)
    } catch (e: Exception) {
        onResult(false)
    }
}
