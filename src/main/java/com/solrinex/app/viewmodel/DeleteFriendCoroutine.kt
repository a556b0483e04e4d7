package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

/**
 * Deletes a friendship and refreshes both the friend list and conversation
 * list. [onDone] is called whether or not the deletion succeeded.
 */
internal suspend fun ChatViewModel.deleteFriendCoroutine(
    t: String,
    friendId: Int,
    onDone: () -> Unit,
) {
    // onDone is reached after success or after any caught exception, so it always runs once.
    try {
        ChatApiClient.deleteFriend(t, friendId)
        try { refreshFriends(); refreshConversations() } catch (_: Exception) {}
    } catch (_: Exception) {}
    onDone()
}
