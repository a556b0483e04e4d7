/*
 * After retainSec seconds, deletes a private message on the server and locally, records its
 * destroy time and refreshes conversations.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient
import kotlinx.coroutines.delay

suspend fun ChatViewModel.markPrivateViewedBody(retainSec: Int, t: String, messageId: Int) {
    delay(retainSec * 1000L)
    // Stops here if the message left the list during the wait.
    messages.find { it.id == messageId } ?: return
    // 删除服务器上的消息，失败忽略
    try { ChatApiClient.deleteMessage(t, messageId) } catch (_: Exception) { }
    messages = messages.filter { it.id != messageId }
    destroyedMessages = destroyedMessages + (messageId to destroyedTimeText())
    stopPrivateCountdown(messageId)
    refreshConversations()
}
