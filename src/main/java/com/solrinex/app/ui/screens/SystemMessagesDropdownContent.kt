/*
 * Composable menu content with one delete item; a click hides the menu and deletes the notice at
 * the captured timestamp.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * 更多菜单（DropdownMenu）的内容：删除项。
 */
internal class SystemMessagesDropdownContent(
    private val viewModel: ChatViewModel,
    private val time: Long,
    private val showMenu: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    /**
     * The ColumnScope argument is unused; the item is composed wherever the menu invokes this
     * content.
     */
    @Composable
    override fun invoke(dropdownColumn: ColumnScope) {
        DropdownMenuItem(
            text = { Text("删除") },
            onClick = RemoveNoticeAndHideMenuAction(viewModel, time, showMenu),
        )
    }
}
