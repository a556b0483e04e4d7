/*
 * Starts the clear confirmation for one conversation by writing it into the menu state and then
 * setting the clear-confirm flag to true.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Conversation
import kotlin.jvm.internal.Lambda

internal class ShowClearConfirmAction(private val conversation: Conversation, private val menuConvState: MutableState<Conversation?>, private val showClearConfirmState: MutableState<Boolean>) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // The target conversation is stored before the flag is raised, so it is already in place
        // when the flag turns true.
        writeMenuConversation(menuConvState, conversation)
        writeShowClearConfirm(showClearConfirmState, true)
    }
}
