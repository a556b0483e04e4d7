/*
 * Shows the system-messages entry using the last notice's time and text plus the total notice
 * count, with a long-press menu whose only item clears every notice. The caller owns the menu's
 * visibility in menuSysMsg: a long press sets it to true, and either a dismissal or a tap on the
 * item sets it back to false. In that item, the menu is closed before the view model clears the
 * notices.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import com.solrinex.app.viewmodel.ChatViewModel

// зі»з»ҹж¶ҲжҒҜе…ҘеҸЈпјҢй•ҝжҢүеј№еҮәжё…з©әиҸңеҚ•
@Composable
internal fun SystemMessagesBox(
    systemNotices: List<Pair<Long, String>>,
    textColor: Color,
    dimColor: Color,
    cardColor: Color,
    goldColor: Color,
    onOpenSystemMessages: () -> Unit,
    menuSysMsg: MutableState<Boolean>,
    viewModel: ChatViewModel
) {
    Box(contentAlignment = Alignment.TopStart) {
        // last() throws on an empty list, so this box may only be shown while systemNotices has at
        // least one entry.
        val latest = systemNotices.last()
        SystemMessagesEntry(
            content = latest.second,
            time = latest.first,
            count = systemNotices.size,
            textColor = textColor,
            dimColor = dimColor,
            cardColor = cardColor,
            goldColor = goldColor,
            onClick = onOpenSystemMessages,
            onLongPress = { menuSysMsg.value = true }
        )
        // Declared after the entry inside the same top-start Box, so the menu is anchored to that
        // box.
        DropdownMenu(
            expanded = menuSysMsg.value,
            onDismissRequest = { menuSysMsg.value = false }
        ) {
            DropdownMenuItem(
                text = { Text("删除") },
                onClick = { menuSysMsg.value = false; viewModel.clearSystemNotices() }
            )
        }
    }
}
