/*
 * Confirm handler for the background dialog: if the selected value is not blank, it sends that
 * value for groupId in a coroutine, using the chat token or an empty string.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class BgColorDialogSubmit(
    private val coroutineScope: CoroutineScope,
    private val onDismiss: () -> Unit,
    private val selected: MutableState<String>,
    private val groupId: Int,
) : () -> Unit {
    override fun invoke() {
        if (selected.value.isNotBlank()) {
            coroutineScope.launch {
                val token = AuthManager.chatToken ?: ""
                ChatApiClient.setGroupBg(token, groupId, selected.value)
            }
        }
        // Runs right away on every confirm, without waiting for the launched request.
        onDismiss()
    }
}
