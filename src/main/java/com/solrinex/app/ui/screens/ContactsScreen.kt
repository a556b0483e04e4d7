/*
 * Builds the contacts screen: a pull-to-refresh list of contacts with a confirmation dialog for
 * deleting a friend, plus the two row composables that the list uses. ContactsScreen reads the
 * friends and the pending request count from the ChatViewModel and hands them to
 * ContactsLazyContent along with the colours and callbacks. The screen holds three state holders:
 * the delete target, a deleting flag and a refreshing flag. It passes the holders themselves, not
 * their values, to the list content and to the dialog actions, so those helpers can change what
 * the screen shows. A non-null delete target is the only thing that makes the dialog appear.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.Friend
import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.launch

/**
 * Callers must supply the friend-requests and friend-detail callbacks. The groups callback falls
 * back to ContactsScreenNoOp, and the four colours default to the current Material colour scheme.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactsScreen(
    viewModel: ChatViewModel,
    onOpenFriendRequests: () -> Unit,
    onOpenGroups: () -> Unit = ContactsScreenNoOp,
    onOpenFriendDetail: (Friend) -> Unit,
    cardColor: Color = MaterialTheme.colorScheme.surface,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    goldColor: Color = MaterialTheme.colorScheme.primary
) {
    // Both values are read from the view model on each composition and passed straight into the
    // list builder, so the screen does no filtering or sorting of its own.
    val friends = viewModel.friends
    val pendingRequestCount = viewModel.pendingRequestCount
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // While this holds null, no dialog is shown. Setting it to a friend opens the confirmation
    // dialog for that friend. The list content receives the holder so a row can set the target,
    // and the dialog actions receive it so they can clear it.
    val deleteTargetState = remember { mutableStateOf<Friend?>(null) }
    var deleteTarget by deleteTargetState
    // Only DeleteFriendAction receives this holder. While it is true, the confirm button is
    // disabled and a dismiss request such as a tap outside the dialog is ignored.
    val deletingState = remember { mutableStateOf(false) }
    val deleting by deletingState
    // This flag drives the pull-to-refresh indicator. It is changed only through refreshContacts,
    // which receives the holder.
    val refreshingState = remember { mutableStateOf(false) }
    val refreshing by refreshingState

    // 首次进入时刷新一次好友列表
    LaunchedEffect(Unit) {
        // The Unit key means this runs once when the screen enters composition. It does not run
        // again on recomposition, only after the screen leaves and comes back.
        viewModel.refreshFriends()
    }

    // The refresh runs in the remembered scope, which is tied to this composable, so leaving the
    // screen cancels a refresh that is still running.
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = {
            scope.launch { refreshContacts(viewModel, refreshingState) }
        },
        modifier = Modifier
            .fillMaxSize()
            .background(LightBackgroundStart)
    ) {
        // ContactsLazyContent takes its arguments by position. Their order here must match its
        // parameter list, because several of them share the Color or function type and would not
        // be caught if swapped.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(vertical = 4.dp),
            content = ContactsLazyContent(
                friends, pendingRequestCount, cardColor, textColor, dimColor,
                onOpenFriendRequests, onOpenGroups, goldColor, onOpenFriendDetail, deleteTargetState
            )
        )
    }

    // 删除好友确认弹窗
    deleteTarget?.let { friend ->
        AlertDialog(
            onDismissRequest = { if (!deleting) deleteTarget = null },
            title = { Text("删除好友") },
            text = {
                Text(
                    "确定删除好友「${friend.nickname}」吗？\n删除后将同时移除双方的聊天记录。"
                )
            },
            confirmButton = {
                TextButton(
                    onClick = DeleteFriendAction(scope, deletingState, viewModel, friend, deleteTargetState),
                    enabled = !deleting
                ) {
                    // The confirm action gets the scope, both state holders, the view model and
                    // the chosen friend, so the deletion and the closing of the dialog happen
                    // inside that action rather than here.
                    Text("删除")
                }
            },
            dismissButton = {
                TextButton(onClick = ClearDeleteTargetAction(deleteTargetState)) {
                    // The cancel label uses the dimmed colour so it reads as the secondary choice.
                    // Its action receives the target holder directly.
                    Text("取消", color = dimColor)
                }
            }
        )
    }
}

/**
 * Draws one entry row: a text icon in a 42dp circle, a title that takes the remaining width
 * through weight(1f), an optional count badge and a trailing arrow. The whole row is the click
 * target.
 */
@Composable
internal fun ContactRow(
    icon: String,
    iconBg: Color,
    title: String,
    badge: Int = 0,
    cardColor: Color = MaterialTheme.colorScheme.surface,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 图标圆形
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(iconBg),
            contentAlignment = Alignment.Center
        ) {
            // The icon is a string drawn as text, such as a symbol or emoji, not an image
            // resource.
            Text(icon, fontSize = 20.sp)
        }

        Spacer(modifier = Modifier.width(12.dp))

        // 标题
        Text(
            text = title,
            color = textColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.weight(1f)
        )

        // 角标
        if (badge > 0) {
            // The badge is shown only for counts above zero, so a zero or negative count hides it
            // entirely.
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color(0xFFFF4444))
                    .padding(horizontal = 6.dp, vertical = 1.dp)
            ) {
                // Counts above nine are capped: a badge of 3 shows "3", while 12 shows "9+".
                Text(
                    text = if (badge > 9) "9+" else badge.toString(),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        // 箭头
        Text(
            text = "›",
            color = dimColor,
            fontSize = 18.sp
        )
    }
}

/**
 * combinedClickable tells a tap apart from a long press, so one row can open the friend on a tap
 * and ask for deletion on a long press. That modifier is why the ExperimentalFoundationApi opt-in
 * is needed.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FriendRow(
    friend: Friend,
    cardColor: Color = MaterialTheme.colorScheme.surface,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    goldColor: Color = MaterialTheme.colorScheme.primary,
    onClick: () -> Unit,
    onLongPress: () -> Unit
) {
    // The avatar gets the display name as its name and the primary colour at 25% alpha as its
    // background.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongPress)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 头像
        AvatarImage(
            avatarUrl = friend.avatar,
            name = friend.displayName,
            size = 40.dp,
            online = friend.online,
            bgColor = goldColor.copy(alpha = 0.25f),
            textColor = goldColor
        )

        Spacer(modifier = Modifier.width(12.dp))

        // 昵称
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The name is limited to one line with an ellipsis, and its column has weight(1f).
            // This keeps the online or offline label pinned to the right edge even with long
            // names. Online friends get a fixed colour and medium weight; offline friends use the
            // dimmed colour.
            Text(
                text = friend.displayName,
                color = textColor,
                fontSize = 16.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        // 在线/离线标签
        Text(
            text = if (friend.online) "在线" else "离线",
            color = if (friend.online) Color(0xFF07C160) else dimColor,
            fontSize = 11.sp,
            fontWeight = if (friend.online) FontWeight.Medium else FontWeight.Normal
        )
    }
}
