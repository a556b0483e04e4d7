/*
 * Renders the group-management screen and keeps its join-approval switch in step with the server.
 * When the group id is set, a launched effect loads the member list and the group's current
 * settings, so the switch shows the server value. Flipping the switch first changes local state so
 * the UI reacts at once, and then sends the new mode in a coroutine. The owner check decides
 * whether the transfer row and the dismiss button appear. The dismiss action goes through a
 * confirm dialog before it calls the view model.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 群管理
 *  - 单页列表：开关行 + 跳转项，邀请模式开关变更即提交到服务端。
 *  - 解散=owner；转让=owner。
 */
@Composable
fun GroupManageScreen(
    viewModel: ChatViewModel,
    groupId: Int,
    onBack: () -> Unit,
    onTransfer: () -> Unit,
    onManageAdmins: () -> Unit,
    onJoinRequests: () -> Unit = {},
    onDismissed: () -> Unit = {}
) {
    // Read on every recomposition, so the ownership checks below see the list once loadMembers
    // fills it.
    val members = viewModel.members

    // Shared by the dismiss row and the dialog's confirm button.
    val danger = Color(0xFFEF4444)
    val textPrimary = LightTextPrimary
    val textSecondary = LightTextSecondary
    val gold = LightGoldPrimary
    val scope = rememberCoroutineScope()

    // 可变状态
    var inviteMode by remember { mutableStateOf("all") }
    // Starts as true each time this screen enters composition.
    var renamePolicy by remember { mutableStateOf(true) }
    var showDismissConfirm by remember { mutableStateOf(false) }

    val myId = AuthManager.chatUserId
    // Ownership is found by comparing the group owner id with the signed-in chat user id; when it
    // matches, the transfer row and the dismiss button are shown.
    val amOwner = viewModel.groupOwnerId == myId
    val amAdmin = !amOwner && members.any { it.id == myId && it.role == "admin" }
    // dismiss / transfer: owner only

    LaunchedEffect(groupId) {
        // The effect is keyed on groupId, so it runs again and reloads everything when the screen
        // is shown for another group.
        viewModel.loadMembers(groupId)
        // 拉取群当前设置以回填开关
        try {
            // With no token the effect ends here, and inviteMode keeps its default of "all".
            val token = AuthManager.chatToken ?: return@LaunchedEffect
            val resp = ChatApiClient.getGroupSettings(token, groupId)
            // A missing data or group object skips the update, and a blank invite_mode falls back
            // to "all". For example, {"data":{"group":{"invite_mode":""}}} gives "all".
            resp.optJSONObject("data")?.optJSONObject("group")?.let { g ->
                inviteMode = g.optString("invite_mode").ifBlank { "all" }
            }
        } catch (_: Exception) {}
    }

    // Updates the local value first so the switch moves at once, then sends the change. The
    // request runs in rememberCoroutineScope, so it is cancelled if the screen leaves composition.
    // Any exception is dropped, so the switch keeps the new value whatever the request does.
    fun updateInviteMode(newMode: String) {
        inviteMode = newMode
        scope.launch {
            try {
                val token = AuthManager.chatToken
                ChatApiClient.updateGroupSettings(token ?: "", groupId,
                    JSONObject().put("invite_mode", newMode))
            } catch (_: Exception) {}
        }
    }

    Column(modifier = Modifier.fillMaxSize().background(LightBackgroundStart)) {
        // 顶栏
        Row(
            modifier = Modifier.fillMaxWidth().background(LightCardBackground)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "‹", color = textPrimary, fontSize = 28.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onBack() }
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
            Text(
                "群管理",
                color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, modifier = Modifier.weight(1f)
            )
            // An empty slot on the right, about as wide as the back arrow, so the weighted title
            // stays centred in the bar.
            Spacer(Modifier.width(36.dp))
        }

        // Scrolls as one block, so the dismiss button at the bottom can be reached on short
        // screens.
        Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // 开关行 1：进群需群主/群管理员确认（后端存为 approval）
            // 开 → invite_mode=approval（需审批）；关 → invite_mode=all（自由加入）
            SwitchRow(
                label = "进群需要群主/群管理员确认",
                desc = "开启后新成员进群需群主审批",
                checked = inviteMode == "approval",
                onCheckedChange = { updateInviteMode(if (it) "approval" else "all") }
            )
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = textSecondary.copy(alpha = 0.12f))

            // 需审批时才显示「进群申请」入口
            if (inviteMode == "approval") {
                // Shown only while approval is required, so it appears or hides as soon as the
                // switch changes inviteMode.
                NavRow(label = "进群申请", desc = "查看待审批的新成员", onClick = onJoinRequests)
                HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = textSecondary.copy(alpha = 0.12f))
            }

            // 开关行 2：仅 admin 可改名
            SwitchRow(
                label = "仅群主/群管理员可修改群聊名称",
                desc = "关闭后所有成员可修改",
                checked = renamePolicy,
                onCheckedChange = { renamePolicy = it }
            )
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = textSecondary.copy(alpha = 0.12f))

            // 导航行：群主管理权转让（仅 owner 可见）
            if (amOwner) {
                // Passes an empty description, which NavRow leaves out, so this row shows only its
                // label and the arrow.
                NavRow(label = "群主管理权转让", desc = "", onClick = onTransfer)
                HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = textSecondary.copy(alpha = 0.12f))
            }

            // 导航行：群管理员
            NavRow(label = "群管理员", desc = "设置/撤销管理员", onClick = onManageAdmins)
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = textSecondary.copy(alpha = 0.12f))

            // 底部危险操作：解散群聊（仅 owner；操作时二次确认）
            if (amOwner) {
                Spacer(modifier = Modifier.height(28.dp))
                // Tapping only opens the confirm dialog; the group is not dismissed until the
                // dialog's confirm button is pressed.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(danger.copy(alpha = 0.12f))
                        .clickable { showDismissConfirm = true }
                        .padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Top
                ) { Text("解散该群聊", color = danger, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
            }
            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    // 解散确认弹窗
    if (showDismissConfirm) {
        // A tap outside the dialog or the back key closes it the same way as the cancel button,
        // with no call to the view model.
        AlertDialog(
            onDismissRequest = { showDismissConfirm = false },
            title = { Text("解散群聊", color = textPrimary) },
            text = { Text("解散后所有成员将无法继续在此群聊天，确定解散？", color = textSecondary) },
            confirmButton = {
                TextButton(onClick = {
                    showDismissConfirm = false
                    viewModel.dismissGroup(groupId) {
                        // Runs inside the callback passed to dismissGroup: first the caller is
                        // told the group is gone, then this screen is left.
                        onDismissed()
                        onBack()
                    }
                }) { Text("解散", color = danger) }
            },
            dismissButton = {
                TextButton(onClick = { showDismissConfirm = false }) {
                    Text("取消", color = textSecondary)
                }
            }
        )
    }
}

/**
 * Draws one tappable settings row: a weighted label on the left, an optional one-line description,
 * and a trailing arrow. A tap anywhere on the row calls onClick.
 */
@Composable
private fun NavRow(label: String, desc: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().background(LightCardBackground)
            .clickable { onClick() }.padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = LightTextPrimary, fontSize = 15.sp, modifier = Modifier.weight(1f))
        // A blank description is skipped. A long one stays on one line and ends with an ellipsis,
        // because the weighted label takes the rest of the width.
        if (desc.isNotBlank()) Text(desc, color = LightTextSecondary, fontSize = 14.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false)
        Text("›", color = LightTextSecondary, fontSize = 18.sp, modifier = Modifier.padding(start = 4.dp))
    }
}
