package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/**
 * 标记已读（后台任务）
 */
internal suspend fun connectInitMarkRead(t: String, gid: Int) {
    try {
        // A failed mark-read is swallowed; read state is best effort.
        ChatApiClient.markMessagesRead(t, gid)
    } catch (_: Exception) {}
}
