package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/**
 * 建群
 */
internal suspend fun ChatViewModel.createGroupAndNotify(
    t: String,
    name: String,
    memberIds: List<Int>,
    onDone: (Int?) -> Unit,
) {
    try {
        val id = ChatApiClient.createGroup(t, name, memberIds)
        refreshGroups()
        refreshConversations()
        // onDone fires after both refreshes; any failure reports null instead.
        onDone(id)
    } catch (e: Exception) {
        connectionError = "建群失败: ${e.message}"
        onDone(null)
    }
}
