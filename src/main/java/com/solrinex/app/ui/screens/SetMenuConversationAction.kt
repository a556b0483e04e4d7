/*
 * Zero-argument callback that passes its captured conversation to writeMenuConversation;
 * ConversationRowContent gives it to ConversationItem as the row's menu action.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Conversation
import kotlin.jvm.internal.Lambda

internal class SetMenuConversationAction(private val conversation: Conversation, private val menuConvState: MutableState<Conversation?>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        writeMenuConversation(menuConvState, conversation)
    }
}
