/*
 * Callback that hides the permission dialog by setting its shared visibility state to false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class DismissPermissionDialog(
    private val showPermissionDialog: MutableState<Boolean>
) : () -> kotlin.Unit {
    
    override fun invoke() {
        showPermissionDialog.value = false
    }
}
