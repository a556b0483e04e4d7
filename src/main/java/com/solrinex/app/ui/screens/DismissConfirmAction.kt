/*
 * Confirms dissolving a group. It hides the confirmation flag, starts the dismiss request in the
 * given coroutine scope, and then navigates back.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.launch

internal class DismissConfirmAction(
    private val coroutineScope: kotlinx.coroutines.CoroutineScope,
    private val onBack: () -> Unit,
    private val showDismissConfirm: androidx.compose.runtime.MutableState<Boolean>,
    private val groupId: Int
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        showDismissConfirm.value = false
        coroutineScope.launch {
            ChatApiClient.dismissGroup(AuthManager.getChatToken() ?: "", groupId)
        }
        // onBack runs right after launch returns, without waiting for the request, so navigation
        // does not depend on its outcome.
        onBack()
    }
}
