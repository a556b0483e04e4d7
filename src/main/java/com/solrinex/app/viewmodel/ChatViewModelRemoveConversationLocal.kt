package com.solrinex.app.viewmodel

import com.solrinex.app.model.Conversation
import com.solrinex.app.network.ChatApiClient

/**
 * Remove a conversation locally only: clears this account's messages in the conversation on the
 * server and drops the conversation from the local list. The friendship is kept.
 */
suspend fun ChatViewModel.removeConversationLocal(
  token: String,
  conv: Conversation,
  onDone: (Boolean) -> Unit = {},
) {
  try {
    ChatApiClient.clearMineConversation(token, conv.id)
  } catch (e: Exception) {
    // If the server clear fails, the local list is left untouched.
    onDone(false); return
  }
  try {
    // Local removal happens only after the server call succeeded.
    conversations = conversations.filter { it.id != conv.id }
    // Open messages are cleared only when the removed conversation is the current one.
    // hasMore=false stops further paging.
    if (currentGroup?.id == conv.id) { messages = emptyList(); hasMore = false }
    onDone(true)
  } catch (e: Exception) { onDone(false) }
}
