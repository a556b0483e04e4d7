/*
 * Rejects a friend request on the server, refreshes friends only on success, and calls onDone
 * either way.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

suspend fun ChatViewModel.rejectRequest(
  token: String,
  reqId: Int,
  onDone: () -> Unit = {},
) {
  try {
    ChatApiClient.rejectFriendRequest(token, reqId)
  } catch (e: Exception) {
    onDone()
    return
  }
  try { refreshFriends() } catch (_: Exception) {}
  onDone()
}
