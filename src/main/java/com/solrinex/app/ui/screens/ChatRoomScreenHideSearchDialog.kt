/*
 * Callback that closes the search dialog by setting its shared visibility state to false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class ChatRoomScreenHideSearchDialog(
    private val showSearchDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
            showSearchDialog.value = false
    }
}
