/*
 * Fetches a friend's details and gives onResult the parsed Friend, or null if "data" is absent or
 * the call fails.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.model.Friend
import com.solrinex.app.network.ChatApiClient

suspend fun ChatViewModel.loadFriendDetailJob(t: String, friendId: Int, onResult: (Friend?) -> Unit) {
    try {
        val res = ChatApiClient.getFriendDetail(t, friendId)
        onResult(res.optJSONObject("data")?.let { Friend.fromJson(it) })
    } catch (e: Exception) {
        onResult(null)
    }
}
