/*
 * Renders one friend's profile page in Jetpack Compose, along with dialogs for editing the remark
 * and phone, deleting the friend and blocking them. FriendDetailScreen seeds several remembered
 * MutableState holders from the passed Friend, shows that copy at once, and asks the ChatViewModel
 * for detail keyed on the friend id. The holders themselves, not their values, are handed to the
 * FriendDetail* callback objects, so the callbacks and this screen share one set of state. The
 * overflow menu works on flags that make one of three AlertDialogs appear after the Scaffold, and
 * one shared busy flag disables every dialog's confirm button while it is true. DetailRow and
 * CallEntry are small layout pieces for the info card and the call row.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.Friend
import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.theme.BackgroundEnd
import com.solrinex.app.ui.theme.BackgroundMid
import com.solrinex.app.ui.theme.BackgroundStart
import com.solrinex.app.ui.theme.CardBackground
import com.solrinex.app.ui.theme.isInDarkTheme
import com.solrinex.app.ui.theme.LightBackgroundEnd
import com.solrinex.app.ui.theme.LightBackgroundMid
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.launch

/**
 * The color defaults are read from MaterialTheme at the call site, so a caller can pass its own
 * colors to recolor the whole page.
 */
@Composable
fun FriendDetailScreen(
    viewModel: ChatViewModel,
    friend: Friend,
    onBack: () -> Unit,
    onOpenPrivate: (Friend) -> Unit,
    onCall: (Friend) -> Unit = FriendDetailIgnoreFriend,
    cardColor: Color = MaterialTheme.colorScheme.surface,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    goldColor: Color = MaterialTheme.colorScheme.primary
) {
    // isDark chooses between the dark constants and the Light* constants for the top bar, the menu
    // background and the page gradient.
    val isDark = isInDarkTheme()
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // The holder starts as the passed friend, so the page has content before the load answers;
    // reads through `detail` recompose whenever the holder's value is replaced.
    val detailState = remember { mutableStateOf(friend) }
    val detail by detailState
    val loadingState = remember { mutableStateOf(true) }
    val showMenuState = remember { mutableStateOf(false) }
    val showMenu by showMenuState
    val showEditRemarkState = remember { mutableStateOf(false) }
    val showEditRemark by showEditRemarkState
    // Seeded once, with a null remark or phone becoming an empty string; remember has no key, so
    // nothing here reseeds these inputs after the detail loads. The menu content also receives
    // these holders.
    val remarkInputState = remember { mutableStateOf(friend.remark ?: "") }
    val remarkInput by remarkInputState
    val phoneInputState = remember { mutableStateOf(friend.phone ?: "") }
    val phoneInput by phoneInputState
    val showDeleteConfirmState = remember { mutableStateOf(false) }
    // These are declared with var so the inline dismiss lambdas of the delete and block dialogs
    // can assign false directly, while the helper callbacks take the holder itself.
    var showDeleteConfirm by showDeleteConfirmState
    val showBlockConfirmState = remember { mutableStateOf(false) }
    var showBlockConfirm by showBlockConfirmState
    // This flag is shared by all three dialogs: their confirm buttons are enabled only while it is
    // false, and it is passed into the save, delete and block handlers.
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState

    // Keyed on friend.id, so the load starts on first composition and restarts when a different id
    // arrives; the result comes back through the FriendDetailLoaded callback, which wraps the
    // detail and loading holders, rather than as a return value.
    LaunchedEffect(friend.id) {
        viewModel.loadFriendDetail(friend.id, FriendDetailLoaded(detailState, loadingState))
    }

    // The container is transparent so the gradient Box in the content slot supplies the page
    // background; the top bar paints its own solid start color.
    Scaffold(
        topBar = {
            Box(modifier = Modifier.fillMaxWidth().background(if (isDark) BackgroundStart else LightBackgroundStart).padding(horizontal = 4.dp, vertical = 6.dp)) {
                // The back arrow is a clickable Text. clip comes before clickable so the ripple
                // stays inside the rounded corners, and the padding after clickable enlarges the
                // touch area.
                Text(
                    "←", fontSize = 22.sp, color = textColor,
                    modifier = Modifier.align(Alignment.CenterStart).clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = FriendDetailBackAction(onBack)).padding(8.dp)
                )
                Text("好友资料", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = textColor, modifier = Modifier.align(Alignment.Center))
                // This inner Box anchors the DropdownMenu to the ⋮ glyph, so the menu opens beside
                // it rather than at the bar's origin.
                Box(modifier = Modifier.align(Alignment.CenterEnd)) {
                    Text(
                        "⋮", fontSize = 24.sp, color = textColor,
                        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = FriendDetailShowMenu(showMenuState)).padding(horizontal = 14.dp, vertical = 4.dp)
                    )
                    DropdownMenu(
                        expanded = showMenu,
                        onDismissRequest = FriendDetailHideMenu(showMenuState),
                        modifier = Modifier.background(if (isDark) CardBackground else androidx.compose.ui.graphics.Color.White)
                    ) {
                        // The menu content gets the detail holder, both input holders and all
                        // three dialog flags, so it works on the same state as the dialogs below.
                        FriendDetailMenuContent(textColor, showMenuState, detailState, remarkInputState, phoneInputState, showEditRemarkState, showBlockConfirmState, showDeleteConfirmState)
                    }
                }
            }
        },
        containerColor = Color.Transparent
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Brush.verticalGradient(colors = listOf(if (isDark) BackgroundStart else LightBackgroundStart, if (isDark) BackgroundMid else LightBackgroundMid, if (isDark) BackgroundEnd else LightBackgroundEnd)))
        ) {
            // The column scrolls so the card and buttons stay reachable on short screens; padding
            // placed after verticalScroll scrolls along with the content.
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(Modifier.height(20.dp))
                // 头像
                AvatarImage(
                        avatarUrl = detail.avatar,
                        name = detail.displayName,
                        size = 88.dp,
                        online = detail.online,
                        bgColor = goldColor.copy(alpha = 0.25f),
                        textColor = goldColor
                    )
                Spacer(Modifier.height(12.dp))
                Text(detail.displayName, fontSize = 20.sp, fontWeight = FontWeight.Bold, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Online status sets both the label and its color, green when online and dimColor
                // otherwise.
                Text(
                    if (detail.online) "在线" else "离线",
                    fontSize = 12.sp,
                    color = if (detail.online) androidx.compose.ui.graphics.Color(0xFF07C160) else dimColor
                )
                Spacer(Modifier.height(24.dp))

                // 信息 卡片
                Column(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardColor),
                    horizontalAlignment = Alignment.Start
                ) {
                    // A null remark, phone or time falls back to placeholder text ("未设置" or a
                    // dash), so every row shows something; username is shown as is.
                    DetailRow("账号", detail.username, textColor, dimColor)
                    Divider(color = dimColor.copy(alpha = 0.15f))
                    DetailRow("备注", detail.remark ?: "未设置", textColor, dimColor)
                    Divider(color = dimColor.copy(alpha = 0.15f))
                    DetailRow("电话", detail.phone ?: "未设置", textColor, dimColor)
                    Divider(color = dimColor.copy(alpha = 0.15f))
                    DetailRow("好友时间", detail.time ?: "—", textColor, dimColor)
                }

                Spacer(Modifier.height(24.dp))
                // The handler receives detailState rather than detail, so it can read whatever
                // detail is current when tapped, including data loaded after this composition.
                Button(
                    onClick = FriendDetailOpenPrivateAction(onOpenPrivate, detailState),
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = androidx.compose.ui.graphics.Color(0xFF07C160))
                ) { Text("发消息") }

                Spacer(Modifier.height(12.dp))
                // 通话入口
                Row(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(cardColor),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both entries call CallNav.call with the context, a media kind and "private";
                    // they differ only in the kind string, "audio" or "video".
                    CallEntry("📞", "语音通话", textColor, dimColor) { CallNav.call(ctx, "audio", "private") }
                    VerticalDivider(modifier = Modifier.height(64.dp), color = dimColor.copy(alpha = 0.2f))
                    CallEntry("📹", "视频通话", textColor, dimColor) { CallNav.call(ctx, "video", "private") }
                }
            }
        }
    }

    // 编辑备注 + 电话
    if (showEditRemark) {
        // The dialog shows only while showEditRemark is true. Outside dismissal and Cancel both
        // use FriendDetailEditDismiss, which is also given busyState. Save gets the scope,
        // viewModel, detail and input holders, the context and the dialog flag.
        AlertDialog(
            onDismissRequest = FriendDetailEditDismiss(busyState, showEditRemarkState),
            title = { Text("编辑备注") },
            text = {
                Column {
                    // Both fields are controlled: each shows its holder's value, and typing only
                    // appears once the change callback writes that holder.
                    OutlinedTextField(value = remarkInput, onValueChange = FriendDetailRemarkChange(remarkInputState), modifier = Modifier.fillMaxWidth(), label = { Text("备注") }, singleLine = true)
                    Spacer(Modifier.height(8.dp))
                    OutlinedTextField(value = phoneInput, onValueChange = FriendDetailPhoneChange(phoneInputState), modifier = Modifier.fillMaxWidth(), label = { Text("电话号码") }, singleLine = true)
                }
            },
            confirmButton = {
                TextButton(
                    onClick = FriendDetailSaveClick(scope, busyState, viewModel, detailState, remarkInputState, phoneInputState, ctx, showEditRemarkState),
                    enabled = !busy
                ) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = FriendDetailEditDismiss(busyState, showEditRemarkState)) { Text("取消", color = dimColor) } }
        )
    }

    // 删除确认
    if (showDeleteConfirm) {
        // An outside tap closes the dialog only when busy is false, so the dialog stays up while a
        // delete is pending. The message interpolates the current displayName, and the confirm
        // handler also gets onBack.
        AlertDialog(
            onDismissRequest = { if (!busy) showDeleteConfirm = false },
            title = { Text("删除好友") },
            text = { Text("确定删除好友「${detail.displayName}」吗？\n删除后将同时移除双方的聊天记录。") },
            confirmButton = {
                TextButton(
                    onClick = FriendDetailDeleteClick(scope, busyState, viewModel, detailState, ctx, onBack, showDeleteConfirmState),
                    enabled = !busy
                ) { Text("删除", color = androidx.compose.ui.graphics.Color(0xFFe74c3c)) }
            },
            dismissButton = { TextButton(onClick = FriendDetailHideDeleteConfirm(showDeleteConfirmState)) { FriendDetailDeleteCancelText(dimColor)(this) } }
        )
    }

    // 拉黑确认
    if (showBlockConfirm) {
        // This follows the same pattern as delete: dismissal is ignored while busy, and the
        // confirm handler gets onBack along with the block flag.
        AlertDialog(
            onDismissRequest = { if (!busy) showBlockConfirm = false },
            title = { Text("拉黑对方") },
            text = { Text("拉黑「${detail.displayName}」后：\n· 对方无法再给你发消息\n· 自动解除好友关系\n确定拉黑吗？") },
            confirmButton = {
                TextButton(
                    onClick = FriendDetailBlockClick(scope, busyState, viewModel, detailState, ctx, onBack, showBlockConfirmState),
                    enabled = !busy
                ) { Text("拉黑", color = androidx.compose.ui.graphics.Color(0xFFe74c3c)) }
            },
            dismissButton = { TextButton(onClick = FriendDetailHideBlockConfirm(showBlockConfirmState)) { FriendDetailBlockCancelText(dimColor)(this) } }
        )
    }
}

/**
 * The fixed 72dp label width keeps values aligned across rows, and the value takes the remaining
 * width through weight(1f), cut to one ellipsized line.
 */
@Composable
private fun DetailRow(label: String, value: String, textColor: Color = MaterialTheme.colorScheme.onSurface, dimColor: Color) {
    Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, fontSize = 14.sp, color = dimColor, modifier = Modifier.width(72.dp))
        Text(value, fontSize = 14.sp, color = textColor, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f))
    }
}

/**
 * This is declared as a RowScope extension so weight(1f) is available; with two entries in the
 * call row, each takes half the width.
 */
@Composable
private fun RowScope.CallEntry(icon: String, label: String, textColor: Color = MaterialTheme.colorScheme.onSurface, dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant, onClick: () -> Unit) {
    // clickable comes before padding, so the whole padded column, not just the icon and label, is
    // the tap target.
    Column(
        modifier = Modifier.weight(1f).clickable(onClick = onClick).padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(icon, fontSize = 24.sp)
        Spacer(Modifier.height(4.dp))
        Text(label, fontSize = 12.sp, color = dimColor)
    }
}
