/*
 * Builds the leave-group confirm action. It closes the dialog first, then calls leaveGroup with
 * onBack as its callback.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

// ── Leave confirm dialog button actions ──
internal fun leaveGroupConfirmAction(viewModel: ChatViewModel, groupId: Int, showLeaveConfirm: MutableState<Boolean>, onBack: () -> Unit): () -> Unit {
    return fun() { showLeaveConfirm.value = false; viewModel.leaveGroup(groupId) { onBack() } }
}
