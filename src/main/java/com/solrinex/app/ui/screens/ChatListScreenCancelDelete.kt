/*
 * Closes the delete confirmation by setting the shared showDeleteConfirm flag to false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class ChatListScreenCancelDelete(
    private val showDeleteConfirm: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        showDeleteConfirm.value = false
    }
}
