/*
 * Callable that dismisses the search dialog by setting its shared visibility flag to false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideSearchDialog(private val showSearchDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showSearchDialog.value = false
    }

}
