package com.solrinex.app.viewmodel

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient

/**
 * Deletes every already-viewed private message from the server.
 * Each message gets a destroyed-time entry (even if the server call failed),
 * then the local message list is pruned.
 */
internal suspend fun ChatViewModel.deleteViewedPrivateMessagesCoroutine(
    viewed: List<ChatMessage>,
    t: String,
) {
    for (pm in viewed) {
        // A failed server delete is ignored, so the loop continues and the message is still marked
        // destroyed.
        try { ChatApiClient.deleteMessage(t, pm.id) } catch (_: Exception) {}
        destroyedMessages = destroyedMessages + (pm.id to destroyedTimeText())
    }
    // This removes every viewed private message, including ones not passed in viewed.
    messages = messages.filter { !(it.isPrivate && it.privateViewed) }
    refreshConversations()
}
