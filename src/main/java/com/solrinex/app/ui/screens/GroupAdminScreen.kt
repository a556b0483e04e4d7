/*
 * Shows a group's current admins and lets members be promoted to admin or revoked, with at most
 * three admins. GroupAdminScreen reads members and the owner id from ChatViewModel, reloads
 * members for groupId on entry, and filters out the admins for the list. AddAdminDialog only
 * gathers a selection of candidate ids and returns them through onDone. Both promotion and
 * revocation go through ChatApiClient.setGroupAdmin and then call viewModel.loadMembers, so the
 * screen's lists change only after that reload.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.ChatMember
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.launch

/**
 * 群管理员 — 设置/移除最多3个管理员。只有群主能操作。
 */
@Composable
fun GroupAdminScreen(viewModel: ChatViewModel, groupId: Int, onBack: () -> Unit) {
    val members = viewModel.members
    val textColor = LightTextPrimary
    val dimColor = LightTextSecondary
    val goldColor = LightGoldPrimary
    val scope = rememberCoroutineScope()
    var showAddDialog by remember { mutableStateOf(false) }

    val groupOwnerId = viewModel.groupOwnerId
    // The filter is keyed on the members value, so the admin list is rebuilt only when
    // viewModel.members yields a different object. A member counts as admin only when role equals
    // the exact string admin.
    val admins = remember(members) { members.filter { it.role == "admin" } }
    val adminCount = admins.size
    // The limit of three is enforced here in the UI. With 2 admins canAdd is true; with 3 it is
    // false, and tapping the add row shows a toast instead of opening the dialog.
    val canAdd = adminCount < 3

    // Keyed on groupId, so members load once on first composition and again only if groupId
    // changes.
    LaunchedEffect(groupId) { viewModel.loadMembers(groupId) }

    // 撤销指定成员的管理员身份
    fun revokeAdmin(targetUserId: Int) {
        // Sends the revoke request with the flag set to false. On success it shows a toast and
        // reloads members so the row disappears. A response without a true success field does
        // nothing visible, and thrown exceptions are shown as a toast carrying their message.
        scope.launch {
            try {
                val result = ChatApiClient.setGroupAdmin(AuthManager.chatToken ?: "", groupId, targetUserId, false)
                if (result.optBoolean("success")) {
                    Toast.makeText(viewModel.context, "已撤销管理员", Toast.LENGTH_SHORT).show()
                    viewModel.loadMembers(groupId)
                }
            } catch (e: Exception) {
                Toast.makeText(viewModel.context, "操作失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    Column(Modifier.fillMaxSize().background(LightBackgroundStart)) {
        // 标题
        Row(Modifier.fillMaxWidth().background(LightCardBackground)
            .padding(horizontal = 8.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("‹", color = textColor, fontSize = 28.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onBack() }.padding(horizontal = 8.dp, vertical = 2.dp))
            Text("群管理员", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = textColor,
                modifier = Modifier.weight(1f), textAlign = TextAlign.Center)
            // Takes roughly the same width as the back arrow, so the weighted title stays visually
            // centred.
            Spacer(Modifier.width(36.dp))
        }

        // 说明
        Column(Modifier.fillMaxWidth().background(LightCardBackground).padding(16.dp)) {
            Text("管理员可协助群主管理群聊，拥有发布群公告、移除群成员等能力", fontSize = 13.sp, color = dimColor)
            Spacer(Modifier.height(4.dp))
            Text("只有群主具备设置管理员、解散群聊的能力", fontSize = 13.sp, color = dimColor)
            Spacer(Modifier.height(4.dp))
            Text("最多可设置3个管理员", fontSize = 13.sp, color = dimColor)
        }
        // 添加成员按钮
        Row(Modifier.fillMaxWidth().background(LightCardBackground)
            .clickable {
                // canAdd is the value from the latest composition, which follows the most recent
                // loadMembers result.
                if (canAdd) showAddDialog = true
                else Toast.makeText(viewModel.context, "最多可设置3个管理员", Toast.LENGTH_SHORT).show()
            }.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.size(34.dp).clip(CircleShape).background(Color(0xFF07C160)), contentAlignment = Alignment.Center) {
                Text("+", color = Color.White, fontSize = 20.sp)
            }
            Spacer(Modifier.width(12.dp))
            Text("添加成员", fontSize = 15.sp, color = textColor)
        }
        HorizontalDivider(color = dimColor.copy(alpha = 0.12f))

        // 管理员列表
        LazyColumn(Modifier.fillMaxSize()) {
            // Rows are keyed by member id, which keeps them stable across reloads; ids must be
            // unique within admins.
            items(admins, key = { it.id }) { admin ->
                Row(Modifier.fillMaxWidth().background(LightCardBackground)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AvatarImage(avatarUrl = admin.avatar, name = admin.nickname, size = 40.dp, bgColor = dimColor.copy(alpha = 0.25f))
                    Spacer(Modifier.width(8.dp))
                    Box(Modifier.size(16.dp).background(goldColor, RoundedCornerShape(3.dp)), contentAlignment = Alignment.Center) {
                        Text("管", fontSize = 9.sp, fontWeight = FontWeight.Bold, color = Color.Black)
                    }
                    Spacer(Modifier.width(8.dp))
                    Text(admin.nickname, fontSize = 14.sp, color = textColor, modifier = Modifier.weight(1f))
                    // The revoke button appears only when the current user is the group owner.
                    // Other viewers see the list without actions.
                    if (groupOwnerId == viewModel.currentUserId) {
                        TextButton(onClick = { revokeAdmin(admin.id) }) {
                            Text("撤销", fontSize = 13.sp, color = Color(0xFFF44336))
                        }
                    }
                }
            }
            // Shows a placeholder row instead of an empty list when no member has the admin role.
            if (admins.isEmpty()) {
                item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        Text("暂无管理员", fontSize = 14.sp, color = dimColor)
                    }
                }
            }
        }
    }

    if (showAddDialog) {
        // Candidates exclude current admins and the owner. The list is recomputed on each
        // recomposition while the dialog is open.
        val addableCandidates = members.filter { it.role != "admin" && it.id != groupOwnerId }
        // onDone sets showAddDialog to false right away, so the dialog closes before the launched
        // requests finish; the coroutine keeps running in the screen's scope.
        AddAdminDialog(
            viewModel = viewModel, groupId = groupId,
            candidates = addableCandidates,
            existingCount = adminCount,
            textColor = textColor, dimColor = dimColor, goldColor = goldColor,
            onDismiss = { showAddDialog = false },
            onDone = { ids ->
                scope.launch {
                    // Ids are promoted one at a time. A failure for one id is swallowed so the
                    // rest are still tried. The reload and the updated toast happen even if every
                    // request failed.
                    for (id in ids) {
                        try { ChatApiClient.setGroupAdmin(AuthManager.chatToken ?: "", groupId, id, true) } catch (_: Exception) {}
                    }
                    viewModel.loadMembers(groupId)
                    Toast.makeText(viewModel.context, "管理员已更新", Toast.LENGTH_SHORT).show()
                }
                showAddDialog = false
            }
        )
    }
}

/**
 * A confirm dialog for choosing members to promote. It holds only the selection and does no
 * network work; the ids chosen go back to the caller through onDone.
 */
@Composable
private fun AddAdminDialog(
    viewModel: ChatViewModel, groupId: Int, candidates: List<ChatMember>,
    existingCount: Int,
    textColor: Color, dimColor: Color, goldColor: Color,
    onDismiss: () -> Unit, onDone: (List<Int>) -> Unit
) {
    val context = LocalContext.current
    // The selection lives in remember inside the dialog, so it starts empty each time the dialog
    // enters composition.
    val selected = remember { mutableStateListOf<Int>() }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onDone(selected.toList()) }, enabled = selected.isNotEmpty()) {
                // Confirm is disabled and dimmed while nothing is selected; the label shows how
                // many ids will be sent.
                Text("确认 (${selected.size})", color = if (selected.isNotEmpty()) goldColor else dimColor)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消", color = dimColor) } },
        title = { Text("添加管理员", color = textColor) },
        text = {
            Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                // Remaining slots are 3 minus existingCount, for example 1 existing admin leaves
                // 2.
                Text("最多可设置3个管理员（还可选择 ${3 - existingCount} 个）",
                    fontSize = 12.sp, color = dimColor)
                Spacer(Modifier.height(8.dp))
                for (c in candidates) {
                    // isSel is captured for this composition. The click handler below uses it to
                    // decide between removing and adding, and the state list change then
                    // recomposes the row.
                    val isSel = c.id in selected
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // With existingCount 2 the limit is 1: the first tap adds an id, a tap
                            // on a second member shows the limit toast, and tapping the chosen one
                            // again removes it.
                            if (isSel) selected.remove(c.id)
                            else if (selected.size < (3 - existingCount)) selected.add(c.id)
                            else Toast.makeText(context, "最多可选 ${3 - existingCount} 个", Toast.LENGTH_SHORT).show()
                        }.padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The circle is green with a check when selected. Otherwise its fill
                        // depends on whether textColor is white, and it has a dimColor border.
                        Box(
                            Modifier.size(20.dp).clip(CircleShape)
                                .background(if (isSel) Color(0xFF07C160) else if (textColor == Color.White) Color.White.copy(alpha = 0.9f) else Color.Black.copy(alpha = 0.9f))
                                .border(1.dp, if (isSel) Color(0xFF07C160) else dimColor, CircleShape),
                            contentAlignment = Alignment.Center
                        ) { if (isSel) Text("✓", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold) }
                        Spacer(Modifier.width(10.dp))
                        Text(c.nickname, fontSize = 14.sp, color = textColor, modifier = Modifier.weight(1f))
                        // Tags any candidate whose role is admin with a blue label.
                        if (c.role == "admin") Text("管理员", fontSize = 11.sp, color = Color(0xFF3B82F6))
                    }
                }
                // Shown when the caller passes no candidates, for example when every member is
                // already an admin or is the owner.
                if (candidates.isEmpty()) {
                    Text("没有可添加的成员", fontSize = 13.sp, color = dimColor)
                }
            }
        }
    )
}
