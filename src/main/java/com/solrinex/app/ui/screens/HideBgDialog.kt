/*
 * Callable that closes the background dialog by clearing its visibility state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideBgDialog(private val showBgDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showBgDialog.value = false
    }

}
