/*
 * Confirms a group dismissal. It hides the confirmation, asks the view model to dismiss groupId,
 * then navigates back.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

internal class GroupDismissAction(
    private val viewModel: ChatViewModel,
    private val groupId: Int,
    private val onBack: () -> Unit,
    private val showDismissConfirm: MutableState<Boolean>,
    private val onDismissed: () -> Unit
) : () -> Unit {
    override fun invoke() {
        showDismissConfirm.value = false
        viewModel.dismissGroup(groupId, GroupDismissCallback(onDismissed))
        // onBack runs right after dismissGroup returns and does not wait for the callback.
        // onDismissed is reached only through GroupDismissCallback.
        onBack()
    }
}
