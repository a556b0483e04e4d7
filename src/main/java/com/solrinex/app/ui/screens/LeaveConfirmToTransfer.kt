/*
 * Switches from the leave confirmation to the transfer dialog by hiding the first state flag and
 * showing the second.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class LeaveConfirmToTransfer(
    private val showLeaveConfirm: MutableState<Boolean>,
    private val showTransferDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showLeaveConfirm.value = false
        showTransferDialog.value = true
    }
}
