/*
 * Builds a callback that opens the nickname dialog by setting its flag true.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal fun showNicknameDialogAction(showNicknameDialog: MutableState<Boolean>): () -> Unit {
    return fun() { showNicknameDialog.value = true }
}
