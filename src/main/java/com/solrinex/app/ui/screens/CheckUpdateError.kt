/*
 * Error callback for the update check: it stores the message, clears the checking flag and marks
 * the check done, so the button leaves its busy state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Update-check failure for CheckUpdateClick: the message is shown under the button. */
internal class CheckUpdateError(
    private val checking: MutableState<Boolean>,
    private val checkDone: MutableState<Boolean>,
    private val updateError: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(err: String) {
        updateError.value = err
        checking.value = false
        checkDone.value = true
    }
}
