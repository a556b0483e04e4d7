/*
 * Shows a screen where the current user picks another group member to become the new group owner,
 * then submits that choice. The member list comes from the view model and is reloaded whenever the
 * group id changes; the current user is filtered out before display. Tapping a row stores that
 * member's id in local state. Tapping "完成" starts a coroutine that calls the transfer API, shows a
 * toast and calls onDone only on success. The transferring flag blocks a second submission until
 * the request finishes.
 */
package com.solrinex.app.ui.screens

import android.content.Context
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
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
 * The screen never navigates by itself: cancel goes through onBack, and onDone runs only after the
 * server reports success.
 */
@Composable
fun TransferOwnerScreen(
    viewModel: ChatViewModel,
    groupId: Int,
    onBack: () -> Unit,
    onDone: () -> Unit,  // 转让成功后调用
) {
    // Read from the view model on each recomposition, so rows appear once loadMembers fills the
    // list.
    val members = viewModel.members
    // If chatUserId is null, no member id equals it, so every member stays selectable.
    val myId = AuthManager.chatUserId
    val scope = rememberCoroutineScope()
    // Null means nothing is chosen yet, which keeps the done button disabled.
    var selectedUserId by remember { mutableStateOf<Int?>(null) }
    // Stays true from the tap until the request returns or throws.
    var transferring by remember { mutableStateOf(false) }

    // Keyed on groupId, so members are fetched on first show and again if the screen is reused for
    // another group.
    LaunchedEffect(groupId) { viewModel.loadMembers(groupId) }

    // Recomputed only when the members list or myId changes; for example, members with ids 1, 2
    // and 3 and myId 2 leave candidates with ids 1 and 3.
    val candidates = remember(members, myId) {
        members.filter { it.id != myId }
    }

    Column(modifier = Modifier.fillMaxSize().background(LightBackgroundStart)) {

        // ── 顶栏：取消 | 标题 | 完成 ───────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(LightCardBackground)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel stays clickable even while a transfer is in flight.
            Text(
                "取消",
                color = LightTextSecondary,
                fontSize = 15.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onBack)
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )

            Text(
                "选择新群主",
                color = LightTextPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
            )

            // 完成按钮
            val canDone = selectedUserId != null && !transferring
            // The color follows canDone but the weight follows only the selection, so during a
            // transfer the label is bold and grey.
            Text(
                "完成",
                color = if (canDone) LightGoldPrimary else LightTextSecondary,
                fontSize = 15.sp,
                fontWeight = if (selectedUserId != null) FontWeight.Bold else FontWeight.Normal,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(enabled = canDone) {
                        // Reads the selection at tap time; the early return also covers a null
                        // selection, although the enabled flag should already prevent that.
                        val userId = selectedUserId ?: return@clickable
                        // Second guard for a tap that arrives before recomposition applies enabled
                        // = false.
                        if (transferring) return@clickable
                        // Set before launching so any further tap in the same frame sees it.
                        transferring = true
                        scope.launch {
                            try {
                                // A missing token is sent as an empty string rather than skipping
                                // the call.
                                val resp = ChatApiClient.transferGroupOwner(
                                    token = AuthManager.chatToken ?: "",
                                    groupId = groupId,
                                    targetUserId = userId,
                                )
                                // A response without a "success" field counts as failure, because
                                // optBoolean then yields false.
                                if (resp.optBoolean("success")) {
                                    Toast.makeText(
                                        viewModel.context as? Context,
                                        "已转让群主", Toast.LENGTH_SHORT
                                    ).show()
                                    // Called before transferring is reset; the reset at the end of
                                    // the coroutine still runs afterwards.
                                    onDone()
                                } else {
                                    // Shows the server's "detail" text when present, otherwise the
                                    // generic failure message.
                                    Toast.makeText(
                                        viewModel.context as? Context,
                                        resp.optString("detail", "转让失败"),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            } catch (e: Exception) {
                                // Any thrown exception, such as a network error, ends up here and
                                // its message is appended to the toast.
                                Toast.makeText(
                                    viewModel.context as? Context,
                                    "转让失败：${e.message}", Toast.LENGTH_SHORT
                                ).show()
                            }
                            // Reached on success, failure and exception alike, so the button
                            // becomes usable again in every case.
                            transferring = false
                        }
                    }
                    .padding(horizontal = 8.dp, vertical = 2.dp),
            )
        }

        // ── 成员列表 ─────────────────────────────────────────
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Rows are keyed by member id, so a row keeps its identity when the list reorders or
            // reloads.
            items(candidates, key = { it.id }) { member ->
                val isSelected = selectedUserId == member.id
                // Tapping a row always selects it; tapping the selected row again does not clear
                // the selection.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(
                            if (isSelected) LightCardBackground else Color.Transparent
                        )
                        .clickable { selectedUserId = member.id }
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // 头像
                    AvatarImage(
                        avatarUrl = member.avatar,
                        name       = member.nickname,
                        size       = 40.dp,
                        online     = member.online,
                        bgColor    = LightGoldPrimary.copy(alpha = 0.25f),
                        textColor  = LightGoldPrimary,
                    )

                    Spacer(Modifier.width(12.dp))

                    // 昵称 + 职位
                    Text(
                        text = member.nickname,
                        color = LightTextPrimary,
                        fontSize = 15.sp,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )

                    // 群主标签
                    if (member.id == viewModel.groupOwnerId) {
                        // The current user is filtered out, so this badge appears only when the
                        // recorded owner is someone else.
                        Text("群主", color = LightGoldPrimary, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                        Spacer(Modifier.width(8.dp))
                    }
                    // 管理员标签
                    if (member.role == "admin" && member.id != viewModel.groupOwnerId) {
                        // Excludes the owner, so a member never shows both the owner and admin
                        // badges.
                        Text("管理员", color = Color(0xFF3B82F6), fontSize = 11.sp)
                        Spacer(Modifier.width(8.dp))
                    }

                    // 选中圆圈
                    Box(
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape)
                            .background(
                                if (isSelected) Color(0xFF07C160) else Color.Transparent
                            )
                            .border(
                                if (isSelected) 0.dp else 1.dp,
                                LightTextSecondary, CircleShape
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Unselected rows show only the 1.dp outline; selected rows show a filled
                        // circle with no border and a check mark.
                        if (isSelected) {
                            Text("✓", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                // Placed inside each item, so a divider also follows the last member.
                HorizontalDivider(
                    modifier  = Modifier.padding(horizontal = 16.dp),
                    color     = LightTextSecondary.copy(alpha = 0.08f),
                )
            }
        }
    }
}
