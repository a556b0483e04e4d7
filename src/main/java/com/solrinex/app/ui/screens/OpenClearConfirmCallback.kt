/*
 * A click handler that sets the given clear-confirmation state to true when invoked.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenClearConfirmCallback(private val showClearConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showClearConfirm.value = true }
}
