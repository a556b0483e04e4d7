/*
 * Asks the server for a private group with the peer, refreshes the conversation list, then hands
 * the opened conversation to onOpen.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.model.Conversation
import com.solrinex.app.network.ChatApiClient

suspend fun ChatViewModel.openPrivateChatBody(
        t: String,
        peerId: Int,
        peerName: String,
        onOpen: (Conversation) -> Unit
    ) {
        try {
            val id = ChatApiClient.createPrivateGroup(t, peerId)
            refreshConversations(t)
            onOpen(Conversation(id, peerName, true, peerId))
        } catch (_: Exception) {
            // The chat still opens when the request fails, with group id 0.
            onOpen(Conversation(0, peerName, true, peerId))
        }
    }
