/*
 * Loads a group's members and owner id into the view model and stores the group's join time; if
 * the fetch throws, earlier values stay.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager

suspend fun ChatViewModel.loadMembersBody(t: String, groupId: Int) {
    try {
        val (list, ownerId, joinStart) = ChatApiClient.fetchGroupDetail(t, groupId)
        members = list
        groupOwnerId = ownerId
        // 储存本群的入群时间
        if (!joinStart.isNullOrEmpty())
            AuthManager.setJoinStart(groupId, parseMsgTimeMs(joinStart))
    } catch (_: Exception) { /* 后台同步，失败忽略 */ }
}
