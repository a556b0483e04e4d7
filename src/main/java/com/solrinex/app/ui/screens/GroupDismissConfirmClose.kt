/*
 * Hides the dismiss confirmation by setting showDismissConfirm to false, with no other effect.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class GroupDismissConfirmClose(
    private val showDismissConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDismissConfirm.value = false
    }
}
