/*
 * Sends group invitations for the given member IDs; failures go to setConnectionError instead of
 * propagating.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

suspend fun ChatViewModel.inviteMembersJob(t: String, groupId: Int, memberIds: List<Int>) {
    try {
        ChatApiClient.inviteMembers(t, groupId, memberIds)
    } catch (e: Exception) {
        setConnectionError("邀请失败: ${e.message}")
    }
}
