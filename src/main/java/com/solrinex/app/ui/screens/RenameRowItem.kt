/*
 * Lazy-list item showing the current group name from displayName state, with clicks routed through
 * RenameClickAction's admin check.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

internal class RenameRowItem(
    private val displayName: MutableState<String>,
    private val isAdmin: Boolean,
    private val viewModel: ChatViewModel,
    private val showRenameDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsRow(
            title = "群聊名称",
            value = displayName.value,
            showChevron = true,
            onClick = RenameClickAction(isAdmin, viewModel, showRenameDialog),
        )
    }
}
