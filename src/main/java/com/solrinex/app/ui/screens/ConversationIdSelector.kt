/*
 * Stateless singleton function that maps a conversation to its integer id.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.Conversation

internal object ConversationIdSelector : (Conversation) -> Int {
    override fun invoke(conversation: Conversation): Int {
        return conversation.id
    }
}
