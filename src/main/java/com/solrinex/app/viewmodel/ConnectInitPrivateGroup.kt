package com.solrinex.app.viewmodel

import com.solrinex.app.model.ChatGroup
import com.solrinex.app.network.ChatApiClient

/**
 * 开启/获取与指定好友的私聊群，并切换到该群
 */
internal suspend fun ChatViewModel.connectInitPrivateGroup(
    t: String,
    peerId: Int,
    gid: Int?,
    g: ChatGroup,
) {
    try {
        val id = ChatApiClient.createPrivateGroup(t, peerId)
        // A non-positive id means no group; current state stays untouched.
        if (id <= 0) return
        // Already in this group: skip the reset so loaded messages stay.
        if (gid != null && id == gid) return
        currentGroup = ChatGroup(id = id, name = g.name, isPrivate = true)
        currentPeerUserId = peerId
        messages = emptyList()
        hasMore = false
        loadMessages()
        refreshConversations()
    } catch (_: Exception) {
        // ignore
    }
}
