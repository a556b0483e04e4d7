/*
 * Sends a group's new invite mode to the server as a JSON object holding only invite_mode. Any
 * exception is caught and ignored, so the caller receives no result or error.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager

/**
 * 更新群邀请模式的挂起操作
 */
internal class UpdateInviteModeAction(
    private val groupId: Int,
    private val newMode: String
) {
    suspend operator fun invoke() {
        try {
            ChatApiClient.updateGroupSettings(
                AuthManager.chatToken ?: "",
                groupId,
                org.json.JSONObject().put("invite_mode", newMode)
            )
        } catch (_: Exception) {
        }
    }
}
