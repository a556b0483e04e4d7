package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/**
 * Recalls a message: deletes it on the server, then removes it locally and
 * sends the deletion over the WebSocket.
 */
internal suspend fun ChatViewModel.deleteMessageCoroutine(t: String, messageId: Int, gid: Int) {
    try {
        ChatApiClient.deleteMessage(t, messageId)
        try {
            // Local removal, the WebSocket notice and the refresh happen only after the server
            // delete returns without throwing.
            messages = messages.filter { it.id != messageId }
            wsManager?.deleteMessage(messageId, gid)
            refreshConversations()
        } catch (_: Exception) {}
    } catch (_: Exception) {}
}
