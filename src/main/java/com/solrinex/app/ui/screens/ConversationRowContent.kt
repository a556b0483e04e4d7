/*
 * Composable row body that draws ConversationItem for one conversation with the given colors and
 * two callbacks built on each call. The tap callback, OpenConversationAction, closes any open
 * swipe and sends the open through debounceClick. The menu callback, SetMenuConversationAction,
 * stores this conversation in the menu state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import com.solrinex.app.model.Conversation
import kotlin.jvm.internal.Lambda

// Arity includes the Composer and changed-flags parameters added by the Compose compiler.
internal class ConversationRowContent(private val conversation: Conversation, private val cardColor: Color, private val textColor: Color, private val dimColor: Color, private val goldColor: Color, private val openSwipeIdState: MutableState<Int?>, private val onOpenConversation: (Conversation) -> Unit, private val lastClickIdState: MutableState<Int>, private val lastClickTimeState: MutableState<Long>, private val menuConvState: MutableState<Conversation?>) : Lambda<Unit>(2), @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Both callbacks hold the same MutableState objects this class received, so whatever else
        // reads those states sees their writes.
        ConversationItem(conversation, cardColor, textColor, dimColor, goldColor, OpenConversationAction(conversation, openSwipeIdState, onOpenConversation, lastClickIdState, lastClickTimeState), SetMenuConversationAction(conversation, menuConvState))
    }
}
