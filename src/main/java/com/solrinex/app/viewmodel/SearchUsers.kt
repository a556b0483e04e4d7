package com.solrinex.app.viewmodel

import com.solrinex.app.model.Friend
import com.solrinex.app.network.ChatApiClient

/** Search users suspend function (called in a coroutine). */
internal suspend fun searchUsers(token: String, keyword: String, onResult: (List<Friend>) -> Unit) {
    // Errors report an empty list, so a failed search looks the same as no matches.
    try { val r = ChatApiClient.searchUsers(token, keyword); onResult(r) }
    catch (_: Exception) { onResult(emptyList()) }
}
