/*
 * Click handler that opens the remark dialog by setting the shared flag, with no permission check.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class RemarkClickAction(
    private val showRemarkDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRemarkDialog.value = true
    }
}
