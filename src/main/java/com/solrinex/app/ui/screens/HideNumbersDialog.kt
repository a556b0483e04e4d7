/*
 * Dismiss callback that clears the flag controlling whether the numbers dialog is shown.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideNumbersDialog(
    private val showNumbersDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
                                showNumbersDialog.value = false
                            }
}
