package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

suspend fun ChatViewModel.refreshConversations(token: String) {
  // Best-effort fetch from server; if it fails, fall back to the cached conversations merged
  // with the local entries.
  val raw = try { ChatApiClient.fetchConversations(token) } catch (_: Exception) { null }
  // On fetch failure the existing list is re-merged, so local entries still appear.
  conversations = if (raw != null) mergeLocalConversations(raw) else mergeLocalConversations(conversations)
}
