/*
 * Renders one system-notice row of a lazy list from the (timestamp, text) pair at index i. The
 * card sits inside SwipeToDeleteBox and also has a long-press menu, and both call
 * viewModel.deleteSystemNotice with the timestamp. The shared openSwipeId holds the timestamp of
 * the one row whose swipe is open, so opening a row closes any other, and a plain tap clears it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.viewmodel.ChatViewModel

/** системное уведомление. */
private class SystemMessagesItemContent(
    private val items: List<Pair<Long, String>>,
    private val cardColor: Color,
    private val systemNotices: List<Pair<Long, String>>,
    private val viewModel: ChatViewModel,
    private val openSwipeId: MutableState<Long?>,
    private val textColor: Color,
    private val dimColor: Color
) {
    /**
     * Called once per list index; i must be a valid index of items, or items[i] throws.
     */
    @Composable operator fun invoke(scope: LazyItemScope, i: Int) {
        val s = items[i]
        // The timestamp ts is both this row's identity in openSwipeId and the key passed to
        // deleteSystemNotice.
        val (ts, text) = s
        // Menu visibility is remembered inside this item, so each row's menu starts closed.
        var showMenu by remember { mutableStateOf(false) }
        // True only for the row whose timestamp equals the shared id; a null id leaves every row
        // closed.
        val isSwipeOpen = openSwipeId.value == ts

        // Opening writes this ts into the shared state, which closes any previously open row;
        // closing resets it to null.
        SwipeToDeleteBox(
            onDelete = { viewModel.deleteSystemNotice(ts) },
            isOpen = isSwipeOpen,
            onOpenChange = { open -> openSwipeId.value = if (open) ts else null },
            cardColor = cardColor
        ) {
            // A tap clears the shared open id, which closes whichever row is open, even a
            // different one; a long press shows the menu.
            Column(
                Modifier
                    .fillMaxWidth()
                    .background(cardColor)
                    .combinedClickable(
                        onLongClick = { showMenu = true },
                        onClick = { openSwipeId.value = null }
                    )
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                DropdownMenu(
                    expanded = showMenu,
                    onDismissRequest = { showMenu = false }
                ) {
                    // Closes the menu, then removes the same notice that the swipe action would.
                    DropdownMenuItem(
                        text = { Text("删除") },
                        onClick = {
                            showMenu = false
                            viewModel.deleteSystemNotice(ts)
                        }
                    )
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("📢", fontSize = 16.sp)
                    Spacer(Modifier.width(8.dp))
                    Text("系统消息", color = textColor, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                    // The weighted spacer takes the leftover width and pushes the time to the
                    // row's right end.
                    Spacer(modifier = Modifier.weight(1f))
                    Text(formatSysTime(ts), color = dimColor, fontSize = 11.sp)
                }
                Spacer(Modifier.height(6.dp))
                // Long notice text is cut after four lines and ends with an ellipsis.
                Text(text, color = textColor, fontSize = 14.sp,
                    maxLines = 4, overflow = TextOverflow.Ellipsis)
            }
        }
        // The divider is drawn under every row except the one at systemNotices' last index, so
        // with 3 notices only rows 0 and 1 get it.
        if (i < systemNotices.size - 1) {
            Box(Modifier.fillMaxWidth().height(1.dp).background(Color(0xFFF0F0F0)))
        }
    }
}
