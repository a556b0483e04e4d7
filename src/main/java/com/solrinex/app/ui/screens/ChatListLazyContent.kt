/*
 * Adds the chat list's items to a lazy list: an optional system-notice row, then one
 * ChatListItemContent per conversation, each keyed by ItemKey. The system row uses -1 as its id in
 * openSwipeIdState, so it shares the single open-swipe slot with the conversation rows. Its swipe
 * action only closes the swipe and deletes nothing. A tap opens the system messages unless a swipe
 * is open, and a long press sets menuSysMsgState. All the shared state holders are passed
 * unchanged to every conversation row.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.Conversation
import com.solrinex.app.viewmodel.ChatViewModel

internal fun LazyListScope.ChatListLazyContent(
    systemNotices: List<Pair<Long, String>>,
    cardColor: Color,
    dimColor: Color,
    viewModel: ChatViewModel,
    openSwipeIdState: MutableState<Int?>,
    textColor: Color,
    goldColor: Color,
    onOpenSystemMessages: () -> Unit,
    menuSysMsgState: MutableState<Boolean>,
    onOpenConversation: (Conversation) -> Unit,
    lastClickIdState: MutableState<Int?>,
    lastClickTimeState: MutableState<Long>,
    menuConvState: MutableState<Conversation?>,
    showClearConfirmState: MutableState<Boolean>,
    showDeleteConfirmState: MutableState<Boolean>,
    conversations: List<Conversation>
) {
    // 系统消息
    if (systemNotices.isNotEmpty()) {
        // A fixed string key keeps this row distinct from the conversation rows, whose keys are
        // Int ids.
        item(key = "__system_msg__") {
            // The delete lambda only closes the swipe; system notices are not removed here.
            SwipeToDeleteBox(
                { openSwipeIdState.value = null },
                openSwipeIdState.value == -1,
                { open -> openSwipeIdState.value = if (open) -1 else null },
                cardColor,
                dimColor
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(cardColor, RoundedCornerShape(12.dp))
                        .pointerInput(Unit) {
                            detectTapGestures(
                                onTap = {
                                    if (openSwipeIdState.value != null) {
                                        openSwipeIdState.value = null
                                        return@detectTapGestures
                                    }
                                    onOpenSystemMessages()
                                },
                                onLongPress = { menuSysMsgState.value = true }
                            )
                        }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Box(
                            modifier = Modifier
                        ) {
                            Text("\uD83D\uDCE2", fontSize = 18.sp)
                        }
                        Column {
                            Text(
                                text = "系统消息",
                                color = textColor,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Medium
                            )
                            // last() (the latest notice) is safe because this row exists only when
                            // systemNotices is non-empty; the preview is cut to 30 characters.
                            Text(
                                text = systemNotices.last().second.take(30),
                                color = Color(0xFF888888),
                                fontSize = 12.sp,
                                maxLines = 1
                            )
                        }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The badge counts all notices in the list, not an unread count.
                        Badge(containerColor = goldColor) {
                            Text(systemNotices.size.toString())
                        }
                    }
                }
            }
        }
    }
    // 会话列表
    items(conversations, key = ItemKey, contentType = ItemContentType) { conversation ->
        ChatListItemContent(cardColor, dimColor, viewModel, openSwipeIdState, textColor, goldColor, onOpenConversation, lastClickIdState, lastClickTimeState, menuConvState, showClearConfirmState, showDeleteConfirmState, conversation)
    }
}
