package com.solrinex.app.ui.screens

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import org.json.JSONObject

/** Sends the given settings for the group; failures are ignored. */
class GroupSettingsUpdater(private val groupId: Int, private val body: JSONObject) {
    /**
     * Must be called from a coroutine. Exceptions are swallowed, so callers never learn whether
     * the update succeeded.
     */
    suspend operator fun invoke() {
        try {
            val chatToken = AuthManager.chatToken ?: ""
            ChatApiClient.updateGroupSettings(chatToken, groupId, body)
        } catch (e: Exception) {
        }
    }
}
