/*
 * Switch callback that records the new value in local state, then passes it to the view model if
 * there is one.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.viewmodel.ChatViewModel

/** Toggle callback for the invisible switch. */
internal class InvisibleToggle(
    private val chatViewModel: ChatViewModel?,
    private val invisibleOn: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        invisibleOn.value = enabled
        // With a null view model, only the local flag changes.
        chatViewModel?.setInvisible(enabled)
    }
}
