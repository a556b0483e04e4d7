package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

// ── Member flow item (invite / remove buttons) ──
internal fun showInviteDialogAction(showInviteDialog: MutableState<Boolean>): () -> Unit {
    // Only raises the invite-dialog flag; nothing here lowers it again.
    return fun() { showInviteDialog.value = true }
}
