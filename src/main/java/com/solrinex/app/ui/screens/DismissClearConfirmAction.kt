/*
 * Hides the clear confirmation by setting its shared visibility state to false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class DismissClearConfirmAction(private val showClearConfirm: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showClearConfirm.value = false
    }
}
