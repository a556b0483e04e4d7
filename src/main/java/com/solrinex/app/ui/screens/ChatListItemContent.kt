/*
 * Renders one conversation row inside a SwipeToDeleteBox, plus the long-press menu for that row,
 * and coordinates with the other rows through MutableState holders the caller shares.
 * openSwipeIdState holds the id of the single row whose swipe is open. While any row is open, a
 * tap or long press only closes it. Otherwise a second tap on the same id within 400 ms opens the
 * conversation, tracked through lastClickIdState and lastClickTimeState. A long press stores the
 * conversation in menuConvState, and the DropdownMenu of the row whose id matches then expands.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.Conversation
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * The lambdas handed positionally to SwipeToDeleteBox delete this conversation, report whether
 * this row is the open one, and record open or close changes in the shared slot.
 */
@Composable
internal fun ChatListItemContent(
    cardColor: Color,
    dimColor: Color,
    viewModel: ChatViewModel,
    openSwipeIdState: MutableState<Int?>,
    textColor: Color,
    goldColor: Color,
    onOpenConversation: (Conversation) -> Unit,
    lastClickIdState: MutableState<Int?>,
    lastClickTimeState: MutableState<Long>,
    menuConvState: MutableState<Conversation?>,
    showClearConfirmState: MutableState<Boolean>,
    showDeleteConfirmState: MutableState<Boolean>,
    conversation: Conversation
) {
    Box {
        SwipeToDeleteBox(
            {
                // The open-swipe slot is cleared before deleting, so it cannot keep the id of a
                // row that no longer exists.
                openSwipeIdState.value = null
                viewModel.deleteConversation(conversation)
            },
            openSwipeIdState.value == conversation.id,
            { open ->
                if (open) {
                    // Storing this id makes this the only open row, because every other row
                    // compares the slot against its own id and now sees false.
                    openSwipeIdState.value = conversation.id
                } else if (openSwipeIdState.value == conversation.id) {
                    // The slot is cleared only if this row owns it, so a late close from another
                    // row cannot shut the row that is currently open.
                    openSwipeIdState.value = null
                }
            },
            cardColor,
            dimColor
        ) {
            ConversationItem(
                conversation, cardColor, textColor, dimColor, goldColor,
                            onClick = {
                                if (openSwipeIdState.value != null) {
                                    openSwipeIdState.value = null
                                    // A tap that closes an open swipe does not count as the first
                                    // tap of a double tap.
                                    return@ConversationItem
                                }
                                // 同一会话在 400ms 内再次点击时打开
                                val now = System.currentTimeMillis()
                                if (lastClickIdState.value == conversation.id &&
                                    now - lastClickTimeState.value < 400) {
                                    lastClickIdState.value = null
                                    // Resetting both values makes a third quick tap count as a
                                    // fresh first tap rather than opening the conversation again.
                                    lastClickTimeState.value = 0L
                                    onOpenConversation(conversation)
                                } else {
                                    // A tap on a different conversation, or one too late, starts a
                                    // new double-tap window.
                                    lastClickIdState.value = conversation.id
                                    lastClickTimeState.value = now
                                }
                            },
                            onLongPress = {
                                if (openSwipeIdState.value != null) {
                                    // The long-press rule matches the tap rule: if a swipe is
                                    // open, only close it and show no menu.
                                    openSwipeIdState.value = null; return@ConversationItem
                                }
                                menuConvState.value = conversation
                            }
            )
        }
        // 下拉菜单
        val menuConv = menuConvState.value
        // Every row declares its own menu, but only the row whose id equals the stored
        // conversation expands it. Dismissing nulls the state, which collapses the menu.
        DropdownMenu(
            expanded = menuConv != null && menuConv.id == conversation.id,
            onDismissRequest = { menuConvState.value = null },
            content = {
                DropdownMenuContent(viewModel, menuConvState, showClearConfirmState, showDeleteConfirmState)
            }
        )
    }
}

/**
 * The visible part of a conversation row: name, pinned tag, preview, time, unread badge and lock.
 * Taps and long presses go to onClick and onLongPress.
 */
@Composable
internal fun ConversationItem(
    conversation: Conversation,
    cardColor: Color,
    textColor: Color,
    dimColor: Color,
    goldColor: Color,
    onClick: () -> Unit,
    onLongPress: () -> Unit
) {
            // Keying pointerInput on conversation.id restarts the gesture detector when this slot
            // shows a different conversation.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .pointerInput(conversation.id) {
                        detectTapGestures(onTap = { onClick() }, onLongPress = { onLongPress() })
                    }
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // 左侧: 名字/预览/时间
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f, fill = false) lets a long name shrink and ellipsize so the
                        // pinned mark after it stay visible.
                        Text(
                            text = conversation.name,
                            color = textColor,
                            fontSize = 16.sp,
                            fontWeight = if (conversation.pinned) FontWeight.Bold else FontWeight.Normal,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f, fill = false)
                        )
                        if (conversation.pinned) {
                            Spacer(modifier = Modifier.width(6.dp))
                            // The pinned tag is drawn only for pinned conversations, and the name
                            // is bolded in the same case.
                            Text("置顶", color = goldColor, fontSize = 11.sp,
                                fontWeight = FontWeight.Medium)
                        }
                    }
                    Spacer(modifier = Modifier.height(6.dp))
                    // The placeholder label is used whenever the preview is empty, such as when
                    // there is no last message.
                    Text(
                        text = conversationPreview(conversation).ifEmpty { "新对话" },
                        color = Color(0xFF888888),
                        fontSize = 13.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The time is empty when there is no last message or it has no time. In that
                    // case both the spacer and the text are skipped, so no gap is left.
                    val time = conversation.lastMsg?.time?.let { ChatCrypto.smartFormatTime(it) } ?: ""
                    if (time.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = time,
                            color = Color(0xFF888888),
                            fontSize = 10.sp
                        )
                    }
                }
                // 右侧: 未读数 + 锁定
                Column(
                    modifier = Modifier.padding(start = 12.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.End
                ) {
                    // The badge appears only for counts above zero. RoundedCornerShape(50) is 50%
                    // corners, which makes the 20 dp box a circle.
                    if (conversation.unread > 0) {
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .background(Color(0xFFFF6B6B), RoundedCornerShape(50)),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(text = conversation.unread.toString(), color = Color.White, fontSize = 10.sp,
                                fontWeight = FontWeight.Bold)
                        }
                    }
                    // A null last message compares as not true, so no lock is shown.
                    if (conversation.lastMsg?.isPrivate == true) {
                        Text("🔒", fontSize = 12.sp)
                    }
                }
            }
}

/** The preview of the last message; text is decrypted with the conversation's group id. */
private fun conversationPreview(conversation: Conversation): String {
    // An empty result makes the caller show its placeholder label.
    val last = conversation.lastMsg ?: return ""
    // Order matters: a recalled message shows the recalled label even if it is private, and a
    // private image or voice message shows the private label, not its type. Only other types are
    // decrypted, and a null result from decrypt shows the cannot-decrypt label.
    return when {
        last.recalled -> "撤回了一条消息"
        last.isPrivate -> "🔒 私密讯息"
        last.type == "image" -> "[图片]"
        last.type == "voice" -> "[语音]"
        else -> ChatCrypto.decrypt(last.content, conversation.id) ?: "🔒 无法解密"
    }
}
