package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Returns a callback that closes the link dialog by clearing its flag.
 */
private fun HideLinkDialogAction(showLinkDialog: MutableState<Boolean>): () -> Unit {
    return { showLinkDialog.value = false }
}
