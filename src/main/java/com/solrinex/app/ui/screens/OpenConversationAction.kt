/*
 * Tap handler for a conversation row: it clears the open swipe id, then passes the tap to
 * debounceClick keyed by conversation.id, with OpenConversationCallback as the action.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Conversation
import kotlin.jvm.internal.Lambda

internal class OpenConversationAction(private val conversation: Conversation, private val openSwipeIdState: MutableState<Int?>, private val onOpenConversation: (Conversation) -> Unit, private val lastClickIdState: MutableState<Int>, private val lastClickTimeState: MutableState<Long>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // The swipe is closed before debouncing, so it closes even when debounceClick drops the
        // tap.
        writeOpenSwipeId(openSwipeIdState, null)
        debounceClick(lastClickIdState, lastClickTimeState, conversation.id, OpenConversationCallback(onOpenConversation, conversation))
    }
}
