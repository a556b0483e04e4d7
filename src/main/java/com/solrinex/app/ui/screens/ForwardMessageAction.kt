/*
 * A menu callback that starts a forward: it stores the chosen message as the forward target, nulls
 * the menu state and sets the picker flag to true.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMessage

private class ForwardMessageAction(
    private val menuMsg: ChatMessage,
    private val forwardMsgDelegate: MutableState<ChatMessage?>,
    private val showMsgMenuDelegate: MutableState<ChatMessage?>,
    private val showForwardPickerDelegate: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        forwardMsgDelegate.value = menuMsg; showMsgMenuDelegate.value = null; showForwardPickerDelegate.value =
            true
    }
}
