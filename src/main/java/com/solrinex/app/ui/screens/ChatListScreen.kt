/*
 * Conversation list screen that owns every row-menu and confirmation state. It passes them to
 * ChatListLazyContent, whose rows set them through the small write helpers here, and the dialogs
 * and menu below react to them. The conversations load once on entry and again on pull, with
 * chatListRefresh driving the refreshing flag. A confirmed clear or delete is carried out by the
 * action class using the stored menu conversation.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.solrinex.app.model.Conversation
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.launch

/**
 * 聊天列表 (tab 聊天): system message row, conversations, pull to refresh, the row menu and its
 * clear and delete confirmations.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(
    viewModel: ChatViewModel,
    onOpenConversation: (Conversation) -> Unit,
    onOpenSystemMessages: () -> Unit,
    cardColor: Color,
    textColor: Color,
    dimColor: Color,
    goldColor: Color
) {
    val scope = rememberCoroutineScope()
    val refreshing = remember { mutableStateOf(false) }
    val openSwipeIdState = remember { mutableStateOf<Int?>(null) }
    val menuSysMsgState = remember { mutableStateOf(false) }
    val lastClickIdState = remember { mutableStateOf<Int?>(null) }
    val lastClickTimeState = remember { mutableStateOf(0L) }
    val menuConvState = remember { mutableStateOf<Conversation?>(null) }
    val showClearConfirmState = remember { mutableStateOf(false) }
    val showDeleteConfirmState = remember { mutableStateOf(false) }

    // Runs once when the screen enters composition, not on every recomposition.
    LaunchedEffect(Unit) { viewModel.refreshConversations() }

    PullToRefreshBox(
        isRefreshing = refreshing.value,
        onRefresh = { scope.launch { chatListRefresh(viewModel, refreshing) } },
        modifier = Modifier.fillMaxSize()
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 4.dp)) {
            ChatListLazyContent(
                viewModel.systemNotices, cardColor, dimColor, viewModel, openSwipeIdState, textColor, goldColor,
                onOpenSystemMessages, menuSysMsgState, onOpenConversation, lastClickIdState, lastClickTimeState,
                menuConvState, showClearConfirmState, showDeleteConfirmState, viewModel.conversations
            )
        }
        Box {
            // Opened by the system row through menuSysMsgState; the item closes the menu before
            // clearing the notices.
            DropdownMenu(expanded = menuSysMsgState.value, onDismissRequest = { menuSysMsgState.value = false }) {
                DropdownMenuItem(text = { Text("清空") }, onClick = { menuSysMsgState.value = false; viewModel.clearSystemNotices() })
            }
        }
    }

    // Needs both the flag and a target conversation; with no conversation stored, the dialog stays
    // hidden even if the flag is set.
    if (showClearConfirmState.value && menuConvState.value != null) {
        AlertDialog(
            onDismissRequest = HideClearConfirm(showClearConfirmState),
            confirmButton = { TextButton(onClick = ClearConversationAction(viewModel, menuConvState, showClearConfirmState)) { Text("清空", color = Color.Red) } },
            dismissButton = { TextButton(onClick = HideClearConfirm(showClearConfirmState)) { Text("取消") } },
            title = { Text("清空聊天记录") },
            text = { Text("确定清空「${menuConvState.value?.name}」的聊天记录？") }
        )
    }
    // Same gating as the clear dialog, so a flag left set without a target shows nothing.
    if (showDeleteConfirmState.value && menuConvState.value != null) {
        AlertDialog(
            onDismissRequest = ChatListScreenCancelDelete(showDeleteConfirmState),
            confirmButton = { TextButton(onClick = ChatListScreenDeleteAction(viewModel, menuConvState, showDeleteConfirmState)) { Text("删除", color = Color.Red) } },
            dismissButton = { TextButton(onClick = ChatListScreenCancelDelete(showDeleteConfirmState)) { Text("取消") } },
            title = { Text("删除会话") },
            text = { Text("确定删除「${menuConvState.value?.name}」？") }
        )
    }
}

/**
 * Plain accessors, so non-composable row code can read and write the hoisted states.
 */
internal fun readOpenSwipeId(state: MutableState<Int?>): Int? = state.value

internal fun writeOpenSwipeId(state: MutableState<Int?>, value: Int?) { state.value = value }

internal fun writeMenuConversation(state: MutableState<Conversation?>, value: Conversation?) { state.value = value }

internal fun writeShowClearConfirm(state: MutableState<Boolean>, value: Boolean) { state.value = value }

internal fun writeShowDeleteConfirm(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/** Runs action on the second tap on the same id within 400 ms; any other tap starts a new pair. */
internal fun debounceClick(lastClickIdState: MutableState<Int>, lastClickTimeState: MutableState<Long>, id: Int, action: () -> Unit) {
    // Uses wall-clock time, so both taps of a pair are timed on the same clock.
    val now = System.currentTimeMillis()
    if (lastClickIdState.value == id && now - lastClickTimeState.value < 400) {
        // The pair is reset after firing, so a third quick tap starts a new pair instead of firing
        // again.
        lastClickIdState.value = 0
        lastClickTimeState.value = 0L
        action()
    } else {
        lastClickIdState.value = id
        lastClickTimeState.value = now
    }
}

/** The system notice row's content for SwipeItemContent. */
internal fun SwipeRowContent(
    systemNotices: List<Pair<Long, String>>, textColor: Color, dimColor: Color, cardColor: Color, goldColor: Color,
    onOpenSystemMessages: () -> Unit, menuSysMsgState: MutableState<Boolean>, viewModel: ChatViewModel
): @Composable () -> Unit = {
    SystemMessagesBox(systemNotices, textColor, dimColor, cardColor, goldColor, onOpenSystemMessages, menuSysMsgState, viewModel)
}
