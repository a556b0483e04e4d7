/*
 * A callable that only hides the clear-confirm dialog and clears nothing.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideClearConfirm(
    private val showClearConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClearConfirm.value = false
    }
}
