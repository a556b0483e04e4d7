/*
 * Click handler that opens the chat-history search dialog by setting the shared flag.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchClickAction(
    private val showSearchDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showSearchDialog.value = true
    }
}
