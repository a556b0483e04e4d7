/*
 * Builds a switch handler that stores the new value in local state before passing it to the
 * callback.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun renamePolicyChange(
    renamePolicy: MutableState<Boolean>,
    onRenamePolicyChange: (Boolean) -> Unit
): (Boolean) -> Unit = { checked ->
    renamePolicy.value = checked
    onRenamePolicyChange(checked)
}
