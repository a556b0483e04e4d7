/*
 * Sends a pin or unpin request for one group.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

//对应 pinConversation 的后台任务
//调用接口，刷新会话后以结果回调 onDone
internal suspend fun ChatViewModel.pinConversationBody(t: String, groupId: Int, pinned: Boolean, onDone: (Boolean) -> Unit) {
        try {
            ChatApiClient.pinConversation(t, groupId, pinned)
            refreshConversations()
            // Reached only after the refresh; an exception from either call reports false instead.
            onDone(true)
        } catch (_: Exception) {
            onDone(false)
        }
    }
