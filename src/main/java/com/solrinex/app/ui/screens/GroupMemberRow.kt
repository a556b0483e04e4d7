/*
 * Builds the content lambda for one lazy-list item per group member, which renders the member at
 * the given index as a single row: avatar, nickname, then either an owner label or an admin toggle
 * button, followed by a divider. Tapping the toggle launches a coroutine on the supplied scope
 * that flips the member's admin flag through the chat API, reloads the group's members in the view
 * model and then shows a toast.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.ChatMember
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 群成员行渲染（LazyColumn items 的内容 lambda）
 *
 * 渲染内容：头像 + 昵称 + 群主标签，非群主成员显示管理员操作按钮
 */
private fun GroupMemberRow(
    items: List<ChatMember>,
    dimColor: Color,
    goldColor: Color,
    textColor: Color,
    ownerId: Int,
    coroutineScope: CoroutineScope,
    groupId: Int,
    viewModel: ChatViewModel
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val m = items[index]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(LightCardBackground)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The avatar background is the gold color at 25% alpha, with gold text for the name
        // fallback.
        AvatarImage(avatarUrl = m.avatar, name = m.nickname, size = 40.dp, online = m.online, bgColor = goldColor.copy(0.25f), textColor = goldColor)
        Spacer(Modifier.width(12.dp))
        // Weight 1f gives the nickname all leftover width, which pushes the label or button to the
        // row's end; long names are cut to one line with an ellipsis.
        Text(m.nickname, modifier = Modifier.weight(1f), color = textColor, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // Only the member whose id equals ownerId gets the static label, so the owner never gets a
        // toggle.
        if (m.id == ownerId) {
            Text("群主", color = goldColor, fontSize = 12.sp)
        } else {
            TextButton(onClick = {
                coroutineScope.launch {
                    try {
                        // Sending the inverse of the current flag lets one button both grant and
                        // revoke; a null token is sent as an empty string.
                        ChatApiClient.setGroupAdmin(AuthManager.chatToken ?: "", groupId, m.id, !m.isGroupAdmin)
                        viewModel.loadMembers(groupId)
                        // m is the item captured before the reload, so its isGroupAdmin still
                        // holds the old value: true here means the role was just revoked, so the
                        // toast says it was cancelled.
                        Toast.makeText(viewModel.context, if (m.isGroupAdmin) "已取消管理员" else "已设置管理员", Toast.LENGTH_SHORT).show()
                    } catch (_: Exception) {}
                }
            }) {
                // The label is chosen from the member's current admin state.
                AdminToggleLabel(m.isGroupAdmin, dimColor).content(this)
            }
        }
    }
    HorizontalDivider(color = dimColor.copy(0.08f))
}
