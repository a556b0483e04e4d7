/*
 * Asks the server to hand group ownership to another member and reads its JSON reply; on a true
 * success flag it toasts and calls onBack.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel
import org.json.JSONObject

internal suspend fun transferGroupOwner(
    groupId: Int,
    targetUserId: Int,
    viewModel: ChatViewModel,
    onBack: () -> Unit
) {
    try {
        // A reply of another type fails the cast and ends in the failure toast.
        val result = ChatApiClient.transferGroupOwner(AuthManager.chatToken ?: "", groupId, targetUserId) as JSONObject
        // A missing or false success flag does nothing at all: no toast and no navigation.
        if (result.optBoolean("success")) {
            Toast.makeText(viewModel.context, "已转让群主", Toast.LENGTH_SHORT).show()
            onBack()
        }
    } catch (e: Exception) {
        Toast.makeText(viewModel.context, "转让失败：" + e.message, Toast.LENGTH_SHORT).show()
    }
}
