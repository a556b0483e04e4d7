/*
 * A click handler that sets the given leave-confirmation state to true on each call.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenLeaveConfirmCallback(private val showLeaveConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showLeaveConfirm.value = true }
}
