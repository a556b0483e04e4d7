/*
 * Sends the read mark for the conversation's id to the server; an exception is swallowed, so a
 * failed sync does not reach the caller.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.model.Conversation
import com.solrinex.app.network.ChatApiClient

//对应 openConversation 里的后台任务
//标记会话已读
internal suspend fun markConversationRead(t: String, conv: Conversation) {
    try {
        ChatApiClient.markMessagesRead(t, conv.id)
    } catch (_: Exception) {
        // 后台已读同步：失败忽略
    }
}
