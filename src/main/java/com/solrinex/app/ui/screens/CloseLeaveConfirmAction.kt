/*
 * Builds a callback that hides the leave-group confirmation by setting its flag false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun closeLeaveConfirmAction(showLeaveConfirm: MutableState<Boolean>): () -> Unit {
    return fun() { showLeaveConfirm.value = false }
}
