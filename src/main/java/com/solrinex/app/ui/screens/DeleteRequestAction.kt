/*
 * Click handler that records which issue to delete, then raises the delete-dialog flag, setting
 * both shared states in that order.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class DeleteRequestAction(private val issue: Int, private val deleteIssueDelegate: MutableState<Int>, private val showDeleteDialogDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        deleteIssueDelegate.value = issue
        showDeleteDialogDelegate.value = true
    }
}
