/*
 * After a successful server leave, refreshes lists, drops the group's messages and conversation
 * from memory, deletes its stored messages, then calls onLeft. If the server call throws, only a
 * connection error is set.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.data.ChatLocalDb
import com.solrinex.app.network.ChatApiClient

suspend fun ChatViewModel.leaveGroupJob(t: String, groupId: Int, onLeft: () -> Unit) {
    try {
        ChatApiClient.leaveGroup(t, groupId)
        refreshGroups()
        refreshConversations()
        messages = messages.filterNot { it.groupId == groupId }
        conversations = conversations.filterNot { it.id == groupId }
        // A local database failure is swallowed, so onLeft still runs.
        appContext?.let { ctx ->
            try {
                ChatLocalDb.getInstance(ctx).deleteGroupMessages(groupId)
            } catch (_: Exception) {
            }
        }
        onLeft()
    } catch (e: Exception) {
        setConnectionError("退群失败: ${e.message}")
    }
}
