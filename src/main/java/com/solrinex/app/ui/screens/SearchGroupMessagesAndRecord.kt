/*
 * Fetches the group messages that match the current keyword into Compose state, then marks a
 * search as done.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager

internal suspend fun searchGroupMessagesAndRecord(
    groupId: Int,
    keyword: MutableState<String>,
    myId: Int,
    results: MutableState<List<ChatMessage>>,
    searched: MutableState<Boolean>
) {
    // Any failure, including a malformed response, becomes null, so the caller sees an empty list
    // instead of an exception.
    val messages = try {
        val token = AuthManager.chatToken ?: ""
        val resp = ChatApiClient.searchGroupMessages(token, groupId, keyword.value)
        val data = resp.optJSONObject("data")
        val msgs = data?.optJSONArray("messages")
        if (msgs != null) {
            (0 until msgs.length()).map {
                ChatMessage.fromJson(msgs.getJSONObject(it), myId)
            }
        } else emptyList()
    } catch (_: Exception) {
        null
    }
    results.value = messages ?: emptyList()
    // Set after results even on failure, so the UI can tell an empty result from no search yet.
    searched.value = true
}
