/*
 * Closes the dismiss-group confirmation by setting the shared flag to false, with no server call.
 */
package com.solrinex.app.ui.screens

internal class CancelDismissAction(private val showDismissConfirm: androidx.compose.runtime.MutableState<Boolean>) : Function0<kotlin.Unit> {
    override fun invoke() {
        showDismissConfirm.value = false
    }
}
