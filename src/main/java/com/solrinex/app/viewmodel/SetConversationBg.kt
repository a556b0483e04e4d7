/*
 * Saves the group's background colour on the server, updates the local colour only when that group
 * is open, refreshes conversations and reports the outcome to onDone.
 */
package com.solrinex.app.viewmodel

import androidx.lifecycle.viewModelScope
import com.solrinex.app.network.ChatApiClient
import kotlinx.coroutines.launch

/** 设置背景色 */
fun ChatViewModel.setConversationBg(token: String, groupId: Int, bgColor: String?, onDone: (Boolean) -> Unit = noOpBooleanCallback) {
    viewModelScope.launch {
        try {
            ChatApiClient.setGroupBg(token, groupId, bgColor)
            if (currentGroup?.id == groupId) {
                currentBgColor = bgColor
            }
            refreshConversations()
            onDone(true)
        } catch (_: Exception) {
            onDone(false)
        }
    }
}
