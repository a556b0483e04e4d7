/*
 * Callable confirm action for the background-color dialog that starts an update only when a color
 * is selected, then closes the dialog.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ConfirmBgColor(
    private val scope: CoroutineScope,
    private val selColor: MutableState<String>,
    private val groupId: Int,
    private val viewModel: ChatViewModel,
    private val showBgDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A blank selection skips the request, but the dialog still closes; the launched update
        // runs without being awaited.
        if (selColor.value.isNotBlank()) {
            scope.launch { updateBgColorAndRefresh(groupId, viewModel, selColor) }
        }
        showBgDialog.value = false
    }

}
