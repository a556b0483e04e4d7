package com.solrinex.app.viewmodel

import com.solrinex.app.data.ChatLocalDb
import com.solrinex.app.network.ChatApiClient

/**
 * Dissolves a group and cleans up local state:
 *  - if the dissolved group was the open one, close it and clear messages;
 *  - drop its messages and conversation entry from the local caches
 *    (and the local database);
 *  - refresh groups/conversations and notify on success, or surface the error.
 */
internal suspend fun ChatViewModel.dismissGroupCoroutine(
    t: String,
    groupId: Int,
    onDone: (() -> Unit)?,
) {
    try {
        ChatApiClient.dismissGroup(t, groupId)
        try {
            // If we were in the dissolved group, close it and clear the screen.
            if (currentGroup?.id == groupId) {
                currentGroup = null
                currentPeerUserId = 0
                messages = emptyList()
                hasMore = false
            }
            // This runs even when another group was open, so the dissolved group's cached messages
            // leave the list.
            messages = messages.filter { it.groupId != groupId }
            conversations = conversations.filter { it.id != groupId }
            // Without a context the local rows stay. A database error is ignored so the refresh
            // and onDone still run.
            appContext?.let { ctx ->
                try { ChatLocalDb.getInstance(ctx).deleteGroupMessages(groupId) } catch (_: Exception) {}
            }
            refreshGroups()
            refreshConversations()
            // Only reached when the server dissolve and the local cleanup both succeeded.
            onDone?.invoke()
        } catch (e: Exception) {
            // The group was dissolved on the server, but local cleanup failed.
            connectionError = "dissolve failed: ${e.message}"
        }
    } catch (e: Exception) {
        // The server call failed, so no local state was changed.
        connectionError = "dissolve failed: ${e.message}"
    }
}
