package com.solrinex.app.viewmodel

import com.solrinex.app.model.Conversation
import com.solrinex.app.network.ChatApiClient

/**
 * 删除会话
 */
internal suspend fun ChatViewModel.deleteConversationAndNotify(
    conv: Conversation,
    t: String,
    onDone: (Boolean) -> Unit,
) {
    try {
        if (conv.isPrivate) {
            // With no member, userId 0 is sent.
            val i = conv.members.firstOrNull()?.userId ?: 0
            ChatApiClient.deleteFriend(t, i)
        } else {
            ChatApiClient.leaveGroup(t, conv.id)
        }
    } catch (e: Exception) {
        onDone(false)
        return
    }
    // Local removal runs only after the server call succeeded.
    try {
        conversations = conversations.filter { it.id != conv.id }
        // Messages are cleared only when the removed conversation is open.
        if (currentGroup?.id == conv.id) {
            messages = emptyList()
            hasMore = false
        }
        onDone(true)
    } catch (e: Exception) {
        onDone(false)
    }
}
