package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** Dismiss action for nickname dialog: just close without changes. */
internal class NicknameDialogDismissAction(
    private val showNicknameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The typed nickname stays in nicknameInput because it is not cleared here.
        showNicknameDialog.value = false
    }
}
