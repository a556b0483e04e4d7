package com.solrinex.app.ui.screens

import com.solrinex.app.model.Conversation

private object ConversationIdSelector : (Conversation) -> Any {
    /**
     * Returns the conversation's id, widened to Any.
     */
    override fun invoke(conversation: Conversation): Any = conversation.id
}
