/*
 * Builds a callback that sets the remove-dialog flag to true.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun showRemoveDialogAction(showRemoveDialog: MutableState<Boolean>): () -> Unit {
    return fun() { showRemoveDialog.value = true }
}
