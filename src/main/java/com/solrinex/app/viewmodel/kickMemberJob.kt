/*
 * Removes a user from a group and reloads its members; any failure becomes a connection error.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

suspend fun ChatViewModel.kickMemberJob(t: String, groupId: Int, userId: Int) {
    try {
        ChatApiClient.kickMember(t, groupId, userId)
        loadMembers(groupId)
    } catch (e: Exception) {
        setConnectionError("踢人失败: ${e.message}")
    }
}
