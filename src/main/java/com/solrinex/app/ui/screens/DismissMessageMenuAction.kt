/*
 * Nulls the shared menu state when invoked, the same last step the other message-menu actions
 * take.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMessage

private class DismissMessageMenuAction(
    private val showMsgMenuDelegate: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        showMsgMenuDelegate.value = null
    }
}
