/*
 * Records when the user joined a group, using the server's joinedAt time and falling back to the
 * current clock if there is no token, the value is empty, or the fetch throws. Conversations and
 * groups are then refreshed.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager

suspend fun ChatViewModel.handleGroupInviteJob(t: String?, gid: Int) {
    if (t != null) {
        try {
            val (_, _, joinedAt) = ChatApiClient.fetchGroupDetail(t, gid)
            if (!joinedAt.isNullOrEmpty()) {
                AuthManager.setJoinStart(gid, parseMsgTimeMs(joinedAt))
            } else {
                AuthManager.setJoinStart(gid, System.currentTimeMillis())
            }
        } catch (_: Exception) {
            AuthManager.setJoinStart(gid, System.currentTimeMillis())
        }
    } else {
        AuthManager.setJoinStart(gid, System.currentTimeMillis())
    }
    refreshConversations()
    refreshGroups()
}
