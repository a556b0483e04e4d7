/*
 * Renames a group on the server, then puts the new name into the current group and the cached list
 * before refetching groups.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

internal suspend fun ChatViewModel.renameGroup(token: String, groupId: Int, name: String) {
    try {
        ChatApiClient.renameGroup(token, groupId, name)
        // Update local list
        currentGroup?.let { g -> if (g.id == groupId) setCurrentGroup(g.copy(name = name)) }
        setGroups(groups.map { if (it.id == groupId) it.copy(name = name) else it })
        refreshGroups()
    } catch (e: Exception) {
        // A failed API call skips every local update.
        setConnectionError("改群名失败: ${e.message}")
    }
}
