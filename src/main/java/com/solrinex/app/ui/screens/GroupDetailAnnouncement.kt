/*
 * Sends a trimmed group announcement to the chat server, then updates local state; any exception
 * becomes a short toast.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel

internal suspend fun updateGroupAnnouncement(
    groupId: Int,
    txt: String,
    viewModel: ChatViewModel,
    groupInfo: MutableState<GroupInfoData?>
) {
    try {
        ChatApiClient.updateGroupAnnouncement(AuthManager.chatToken ?: "", groupId, txt.trim())
        // Reached only when the call did not throw; a null group info stays null, since copy runs
        // through the safe call.
        groupInfo.value = groupInfo.value?.copy(announcement = txt.trim())
    } catch (e: Exception) {
        Toast.makeText(viewModel.context, "修改失败：" + e.message, Toast.LENGTH_SHORT).show()
    }
}
