package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 聊天信息 of a private chat: the peer, my switches (mute, pin) and clearing the history.
 * The switches are filled from GET /api/groups/{gid}/settings (LoadPrivateChatSettings).
 */
@Composable
fun PrivateChatInfoScreen(viewModel: ChatViewModel, groupId: Int, onBackClick: () -> Unit) {
    val scope = rememberCoroutineScope()
    val textColor = LightTextPrimary
    val dimColor = LightTextSecondary
    val privateMuted = remember { mutableStateOf(false) }
    val privatePinned = remember { mutableStateOf(false) }
    val showClearConfirm = remember { mutableStateOf(false) }
    val conv = viewModel.conversations.firstOrNull { it.id == groupId }
    val peerName = conv?.name.orEmpty()

    LaunchedEffect(groupId) { LoadPrivateChatSettings(groupId, privateMuted, privatePinned)() }

    Column(modifier = Modifier.fillMaxSize().background(LightBackgroundStart)) {
        Row(
            modifier = Modifier.fillMaxWidth().background(LightCardBackground)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "‹", color = textColor, fontSize = 28.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onBackClick() }
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
            Text(
                "聊天信息", color = textColor, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(36.dp))
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp).background(LightCardBackground)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AvatarImage(conv?.avatar, peerName, 48.dp, false, LightGoldPrimary.copy(alpha = 0.25f), LightGoldPrimary)
            Spacer(Modifier.width(12.dp))
            Text(peerName, color = textColor, fontSize = 16.sp)
        }

        Spacer(Modifier.height(8.dp))
        SwitchRow("消息免打扰", privateMuted.value) { v ->
            setPrivateMuted(privateMuted, v)
            scope.launch { GroupSettingsUpdater(groupId, JSONObject().put("muted", v))() }
        }
        HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = dimColor.copy(alpha = 0.12f))
        SwitchRow("置顶聊天", privatePinned.value) { v ->
            setPrivatePinned(privatePinned, v)
            viewModel.pinConversation(groupId, v)
        }
        Spacer(Modifier.height(8.dp))
        SettingsRow("清空聊天记录", "", showChevron = true, onClick = OpenClearConfirmCallback(showClearConfirm))
    }

    if (showClearConfirm.value) {
        AlertDialog(
            onDismissRequest = ClearConfirmDismissAction(showClearConfirm),
            title = { Text("清空聊天记录", color = textColor) },
            text = { Text("确定清空与${peerName}的聊天记录？", color = dimColor) },
            confirmButton = {
                TextButton(onClick = {
                    showClearConfirm.value = false
                    viewModel.clearConversation(groupId)
                }) { Text("清空", color = Color(0xFFEF4444)) }
            },
            dismissButton = { TextButton(onClick = ClearConfirmDismissAction(showClearConfirm)) { PrivateChatInfoCancelText(dimColor)(this) } }
        )
    }
}
