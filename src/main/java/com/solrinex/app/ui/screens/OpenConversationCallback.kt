/*
 * Deferred call that hands the captured conversation to onOpenConversation; OpenConversationAction
 * gives it to debounceClick to run.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.Conversation
import kotlin.jvm.internal.Lambda

internal class OpenConversationCallback(private val onOpenConversation: (Conversation) -> Unit, private val conversation: Conversation) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        onOpenConversation(conversation)
    }
}
