/*
 * Renders the chat settings screen and wires each control to the stored account data in
 * AuthManager and to ChatViewModel. On first composition it asks the server for the current
 * nickname and caches it. The retention buttons and the invisibility switch write their choice to
 * AuthManager as soon as they are tapped. History sync runs through the shared ChatViewModel
 * instance, and the screen shows its progress and result message. Nickname edits go through a
 * dialog and reach local state only after the view model reports success. Logout disconnects all
 * sockets, then clears the stored login, then calls onLogout.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.BackgroundEnd
import com.solrinex.app.ui.theme.BackgroundMid
import com.solrinex.app.ui.theme.BackgroundStart
import com.solrinex.app.ui.theme.CardBackground
import com.solrinex.app.ui.theme.GoldPrimary
import com.solrinex.app.ui.theme.isInDarkTheme
import com.solrinex.app.ui.theme.LightBackgroundEnd
import com.solrinex.app.ui.theme.LightBackgroundMid
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.ui.theme.TextPrimary
import com.solrinex.app.ui.theme.TextSecondary
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * The screen works without chatViewModel. In that case the invisibility switch only persists to
 * AuthManager, and nickname updates fall back to ChatViewModel.getInstance(). onLogout has no
 * default, so the caller must always supply the navigation that follows logout.
 */
@Composable
fun ChatSettingsScreen(
    chatViewModel: ChatViewModel? = null,
    onBack: () -> Unit = {},
    onLogout: () -> Unit
) {
    // Captured here so the nickname update callback can show a Toast after the dialog has already
    // closed.
    val ctx = LocalContext.current
    val darkTheme = isInDarkTheme()
    val scope = rememberCoroutineScope()
    // Seeded from the cached value, which may be null. The account card then falls back to the
    // username, then to "-".
    var nickname by remember { mutableStateOf(AuthManager.getNickname()) }

    // Keyed on Unit, so it runs once each time the screen enters composition. Without a stored
    // chat token nothing is requested. runCatching swallows any network or parse failure, and the
    // cached nickname stays on screen.
    LaunchedEffect(Unit) {
        val jwt = AuthManager.getChatToken()
        if (jwt.isNullOrEmpty()) return@LaunchedEffect
        runCatching {
            val resp = ChatApiClient.get("/api/auth/me", jwt)
            // The payload may arrive wrapped in a "data" object or flat at the top level, and both
            // shapes are accepted.
            val data = resp.optJSONObject("data") ?: resp
            // A missing or empty server nickname falls back to the cached one. For example, a
            // reply without "nickname" and a cached "Amy" resolves to "Amy". When both are empty,
            // the result is "" and nothing is written.
            val nk = data.optString("nickname")
                .ifEmpty { AuthManager.getNickname() ?: "" }
            // The value is written both to AuthManager and to local state, so the card recomposes
            // with it and later screens read the same value.
            if (nk.isNotEmpty()) { AuthManager.setNickname(nk); nickname = nk }
        }
    }
    // 主题相关颜色
    val bgStart = if (darkTheme) BackgroundStart else LightBackgroundStart
    // Each themed color is chosen again on every recomposition, so switching the system theme
    // swaps the palette without extra state.
    val cardBg = if (darkTheme) CardBackground else LightCardBackground
    val txtPri = if (darkTheme) TextPrimary else LightTextPrimary
    val txtSec = if (darkTheme) TextSecondary else LightTextSecondary
    val gold = if (darkTheme) GoldPrimary else LightGoldPrimary

    // Controls whether the dialog at the bottom of the function is shown. It is set by the
    // nickname button and cleared by either dialog button or by dismissal.
    var showNicknameDialog by remember { mutableStateOf(false) }
    // The nickname button refills this from AuthManager each time it opens the dialog, so a
    // cancelled edit does not carry over to the next open.
    var nicknameInput by remember { mutableStateOf("") }

    // 隐身模式开关状态（从 AuthManager 读取初始值）
    var isInvisible by remember { mutableStateOf(AuthManager.getInvisible()) }

    // The header and the account card keep fixed heights. Only the inner column below takes the
    // leftover space and scrolls.
    Column(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        bgStart,
                        if (darkTheme) BackgroundMid else LightBackgroundMid,
                        if (darkTheme) BackgroundEnd else LightBackgroundEnd
                    )
                )
            )
    ) {
        // 标题栏
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // clip comes before clickable so the ripple is rounded. padding comes after clickable,
            // so the 6dp border counts as part of the touch area.
            Text("←", color = gold, fontSize = 22.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onBack() }.padding(6.dp))
            Spacer(Modifier.width(8.dp))
            Text("⚙️ 设置", color = gold, fontSize = 24.sp, fontWeight = FontWeight.Bold)
        }

        // 账号信息
        Card(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = cardBg)
        ) {
            Column(Modifier.padding(20.dp)) {
                Text("👤 账号信息", color = txtPri, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(12.dp))

                // Only the nickname line reads the remembered state. The other rows read
                // AuthManager directly on each recomposition.
                InfoRow("昵称", nickname ?: AuthManager.getUsername() ?: "-", txtPri, txtSec)
                InfoRow("用户名", AuthManager.getUsername() ?: "-", txtPri, txtSec)
                InfoRow("用户ID", AuthManager.getChatUserId().toString(), txtPri, txtSec)
                val roleText = AuthManager.getUserRole() ?: "-"
                InfoRow("角色", roleText, txtPri, txtSec)
            }
        }

        // weight(1f) gives this column a bounded height, and verticalScroll needs that bound to
        // work inside the outer fillMaxSize column.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // 私密消息保留时长
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text("🔒 私密消息保留", color = txtPri, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "发送的私密消息在本地保留多久（0=永久保留）",
                        color = txtSec, fontSize = 11.sp
                    )
                    Spacer(Modifier.height(10.dp))

                    // Each pair maps stored seconds to a button label. Per the description above,
                    // 0 means messages are kept without a time limit.
                    val options = listOf(5 to "5秒", 30 to "30秒", 60 to "1分钟", 300 to "5分钟", 0 to "永久保留")
                    // A button is highlighted only when its seconds exactly match the stored
                    // value. A stored value outside the list, such as 120, leaves every button
                    // unhighlighted until one is tapped.
                    var selected by remember { mutableStateOf(AuthManager.getPrivateRetentionSeconds()) }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        options.forEach { (secs, label) ->
                            val active = selected == secs
                            // The click persists the choice first and then updates selected, which
                            // moves the highlight on the next recomposition.
                            Button(
                                onClick = {
                                    AuthManager.setPrivateRetentionSeconds(secs)
                                    selected = secs
                                     },
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = if (active) gold else cardBg,
                                    contentColor = if (active) Color.Black else txtSec
                                ),
                                contentPadding = PaddingValues(horizontal = 2.dp, vertical = 8.dp)
                            ) { Text(label) }
                        }
                    }
                }
            }

            // 隐身模式
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg)
            ) {
                Row(
                    Modifier.fillMaxWidth().padding(16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text("🙈 隐身模式", color = txtPri, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        Text(
                            "开启后好友/群成员看不到你在线",
                            color = txtSec, fontSize = 11.sp
                        )
                    }
                    // The toggle updates local state for the UI, persists the flag for later
                    // sessions, and informs the view model when one was passed in. With a null
                    // chatViewModel, the change is only stored.
                    Switch(
                        checked = isInvisible,
                        onCheckedChange = { on ->
                            isInvisible = on
                            AuthManager.setInvisible(on)
                            chatViewModel?.setInvisible(on)
                        },
                        colors = SwitchDefaults.colors(checkedTrackColor = gold, uncheckedTrackColor = Color(0xFFBDBDBD))
                    )
                }
            }

            // 消息同步（全部历史消息下载到本地，含图片/语音）
            Card(
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = CardDefaults.cardColors(containerColor = cardBg)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text("📥 消息同步", color = txtPri, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "将全部历史消息（含图片/语音）下载到本地，可离线查看；同步数据自动标记已读",
                        color = txtSec, fontSize = 11.sp
                    )
                    Spacer(Modifier.height(10.dp))
                    // This reads the shared ChatViewModel.getInstance(), not the chatViewModel
                    // parameter, so sync state and progress are available even when no view model
                    // is passed in.
                    val vm = ChatViewModel.getInstance()
                    val syncing = vm.syncingHistory
                    val progress = vm.syncProgress
                    val msg = vm.syncMessage
                    Button(
                        onClick = { vm.syncAllHistory() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !syncing,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = gold)
                    ) { Text("📥 消息同步") }
                    // Progress is treated as a percentage, so 45 becomes 0.45 on the bar. The bar
                    // stays hidden until the first nonzero value arrives, even while syncing is
                    // already true and the button is disabled.
                    if (syncing && progress > 0) {
                        Spacer(Modifier.height(6.dp))
                        LinearProgressIndicator(
                            progress = { progress / 100f },
                            modifier = Modifier.fillMaxWidth(),
                            color = gold,
                            trackColor = Color(0xFFE0E0E0)
                        )
                    }
                    // The last sync message stays visible after syncing ends. Text starting with
                    // the failure prefix is shown in red, and any other message uses the primary
                    // text color.
                    if (msg != null) {
                        Spacer(Modifier.height(6.dp))
                        Text(msg, color = if (msg.startsWith("同步失败")) Color(0xFFE53935) else txtPri, fontSize = 12.sp)
                    }
                }
            }

            // 修改昵称
            Button(
                onClick = {
                    nicknameInput = AuthManager.getNickname() ?: AuthManager.getUsername() ?: ""
                    showNicknameDialog = true
                },
                Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = gold)
            ) { Text("修改昵称") }

            // 退出登录
            Button(
                onClick = { WsConnectionHolder.disconnectAll(); AuthManager.logout(); onLogout() },
                Modifier.fillMaxWidth(), shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFDC2626))
            ) { Text("退出登录") }

            // A fixed footer and the last item in the scrolling column. It is not tied to any
            // state.
            Text("彩聊 · 独立聊天服务，注册即用，消息端到端加密", Modifier.fillMaxWidth(),
                color = txtSec, fontSize = 12.sp, textAlign = TextAlign.Center)
        }
    }

    // Declared after the main column, so its visibility depends only on showNicknameDialog,
    // whatever the scroll position.
    if (showNicknameDialog) {
        AlertDialog(
            onDismissRequest = { showNicknameDialog = false },
            confirmButton = {
                TextButton({
                    // Surrounding whitespace is dropped. A blank entry leaves the nickname untouched,
                    // but the dialog still closes. The server takes it first, then AuthManager.
                    val nk = nicknameInput.trim()
                    if (nk.isNotEmpty()) {
                        (chatViewModel ?: ChatViewModel.getInstance()).updateNickname(nk) { ok, m ->
                            if (ok) nickname = nk
                            // The toast shows the view model's message on both success and
                            // failure. Only success updates the nickname shown on the card.
                            Toast.makeText(ctx, m, Toast.LENGTH_SHORT).show()
                        }
                    }
                    // The dialog closes immediately without waiting for updateNickname, so the
                    // result arrives later as a toast.
                    showNicknameDialog = false
                }) { Text("保存", color = gold) }
            },
            dismissButton = { TextButton({ showNicknameDialog = false }) { Text("取消", color = txtSec) } },
            title = { Text("修改昵称") },
            text = {
                OutlinedTextField(
                    nicknameInput,
                    { nicknameInput = it },
                    placeholder = { Text("昵称") },
                    singleLine = true
                )
            }
        )
    }
}

/**
 * Draws one label and value pair. SpaceBetween pushes the dimmed label to the left edge and the
 * emphasized value to the right edge.
 */
@Composable
private fun InfoRow(label: String, value: String, textColor: Color, dimColor: Color) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label, color = dimColor, fontSize = 14.sp)
        Text(value, color = textColor, fontSize = 14.sp, fontWeight = FontWeight.Medium)
    }
}
