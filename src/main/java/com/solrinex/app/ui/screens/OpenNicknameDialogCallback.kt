/*
 * A click handler that sets the given nickname-dialog state to true when invoked.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class OpenNicknameDialogCallback(
    private val showNicknameDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() { showNicknameDialog.value = true }
}
