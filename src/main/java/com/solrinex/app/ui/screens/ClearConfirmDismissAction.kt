/*
 * Dismiss callback that clears a visibility flag owned by the caller.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Closes the clear-conversation dialog. */
internal class ClearConfirmDismissAction(
    private val showClearConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Calling it again is harmless, because the flag just stays false.
        showClearConfirm.value = false
    }
}
