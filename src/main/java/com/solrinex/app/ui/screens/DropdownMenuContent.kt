/*
 * Builds the long-press menu items for the conversation stored in menuConvState. The pin item
 * clears the state, which closes the menu, and flips the pinned flag. The clear and delete items
 * keep the conversation stored and raise a confirm flag, so the confirm handlers can still read
 * it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.Conversation
import com.solrinex.app.viewmodel.ChatViewModel

/** 长按弹出的会话菜单 */
@Composable
internal fun ColumnScope.DropdownMenuContent(
    viewModel: ChatViewModel,
    menuConvState: MutableState<Conversation?>,
    showClearConfirmState: MutableState<Boolean>,
    showDeleteConfirmState: MutableState<Boolean>,
) {
    // With no stored conversation, the menu renders no items.
    val conv = menuConvState.value ?: return
    DropdownMenuItem(
        text = { Text(if (conv.pinned) "取消置顶" else "置顶",
            fontSize = 14.sp,
            maxLines = 1,
            softWrap = false) },
        onClick = {
            menuConvState.value = null
            viewModel.pinConversation(conv.id, !conv.pinned)
        }
    )
    // 菜单会话保留到确认框处理完毕
    DropdownMenuItem(
        text = { Text("清空聊天记录", fontSize = 14.sp) },
        onClick = { menuConvState.value = conv; showClearConfirmState.value = true }
    )
    // Like clear, this only raises a flag; the deletion itself happens when the delete
    // confirmation is accepted.
    DropdownMenuItem(
        text = { Text("删除", fontSize = 14.sp, color = Color(0xFFFF6B6B)) },
        onClick = { menuConvState.value = conv; showDeleteConfirmState.value = true }
    )
}
