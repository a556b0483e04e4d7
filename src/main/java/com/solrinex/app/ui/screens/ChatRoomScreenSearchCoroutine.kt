/*
 * Asks the chat API for a group's messages that match the current keyword and publishes the parsed
 * list into the results state. The request and the parsing sit in separate try blocks. If the
 * request fails, the function returns early. If parsing fails, the function skips the final
 * assignment, so results keep their old value. Either way searching ends false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager

suspend fun searchCoroutine(
    groupId: Int,
    keyword: MutableState<String>,
    results: MutableState<List<ChatMessage>>,
    searching: MutableState<Boolean>
) {
    val resp = try {
        // A null token is replaced, so the request is still sent instead of being skipped.
        val token = AuthManager.chatToken ?: ""
        ChatApiClient.searchGroupMessages(token, groupId, keyword.value)
    } catch (_: Exception) {
        searching.value = false
        return
    }
    try {
        val data = resp.optJSONObject("data")
        // If data or messages is missing, the list stays empty, and that empty list still replaces
        // the previous results.
        val arr = data?.optJSONArray("messages")
        val list = mutableListOf<ChatMessage>()
        val myId = AuthManager.chatUserId
        if (arr != null) {
            for (i in 0 until arr.length()) {
                // Each element is parsed together with the current user's chat id.
                list.add(ChatMessage.fromJson(arr.optJSONObject(i), myId))
            }
        }
        results.value = list
    } catch (_: Exception) {}
    searching.value = false
}
