/*
 * Shows one chat room, either a group or a private chat, as a Compose screen that reads nearly all
 * of its data from ChatViewModel and writes changes back through it. When it opens or groupId
 * changes, it connects the socket, loads members for groups, and opens the matching conversation.
 * It then merges messages, group notices and join-request notices into one list sorted by time,
 * and adds time headers between rows. Several dialogs (kicked out, search, clear, background,
 * members) are switched by local remembered flags. Taps, scrolling and the back arrow all call
 * deleteViewedPrivateMessages, so private messages already viewed are removed while the user moves
 * around the room.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Divider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.model.Conversation
import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.launch

@Composable
fun ChatRoomScreen(
    viewModel: ChatViewModel,
    groupId: Int,
    isPrivate: Boolean = false,
    onBack: () -> Unit,
    onCall: () -> Unit = {},
    onOpenInfo: () -> Unit = {},
    onOpenPrivateInfo: () -> Unit = {},
    onOpenJoinRequests: () -> Unit = {}
) {
    // These are read during composition, so the screen recomposes when the view model replaces
    // them, provided they are backed by Compose state.
    val group = viewModel.currentGroup
    val messages = viewModel.messages
    val connected = viewModel.connected
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    var showMembersDialog by remember { mutableStateOf(false) }
    var showClearConfirm by remember { mutableStateOf(false) }
    var showSearchDialog by remember { mutableStateOf(false) }
    var showBgDialog by remember { mutableStateOf(false) }
    // Reset to false for private chats when the room effect runs; they are not read anywhere else
    // on this screen.
    var privateMuted by remember { mutableStateOf(false) }
    var privatePinned by remember { mutableStateOf(false) }

    // Looked up again on every recomposition; pinned is false when no conversation with this id is
    // cached.
    val conv = viewModel.conversations.find { it.id == groupId }
    val pinned = conv?.pinned ?: false

    // Runs when the screen leaves composition, whether the user goes back or navigates elsewhere;
    // a room opened from this one (banner, notification) is not closed by it.
    DisposableEffect(Unit) { viewModel.roomScreens++; onDispose { viewModel.onLeaveRoomScreen() } }

    // Keyed on groupId, so switching rooms without leaving the screen runs the whole setup again.
    // A recomposition with the same id does not.
    LaunchedEffect(groupId) {
        // Clears the played-voice record first, so voice messages in the newly opened room start
        // out unplayed.
        viewModel.resetPlayedVoices()
        viewModel.ensureWsConnected()
        // Only groups have a member list; the members dialog below reads viewModel.members, which
        // this fills.
        if (!isPrivate) viewModel.loadMembers(groupId)

        if (isPrivate) {
            // Launched in the screen's own scope instead of the effect's, so the reset is not
            // cancelled if groupId changes before it runs.
            scope.launch {
                privateMuted = false
                privatePinned = false
            }
        }

        // Skips reopening when the view model already shows this room, so rotation or returning to
        // the screen does not reload it.
        if (viewModel.currentGroup?.id != groupId) {
            val cachedConv = viewModel.conversations.find { it.id == groupId }
            if (cachedConv != null) {
                // A cached conversation keeps its own name, peer and counts.
                viewModel.openConversation(cachedConv)
            } else {
                val cv = viewModel.conversations.find { it.id == groupId }
                val gl = viewModel.groups.find { it.id == groupId }
                // Otherwise a Conversation is built from whatever the groups list holds for this
                // id, with an empty name, peer 0 and 0 members as defaults.
                viewModel.openConversation(Conversation(groupId, gl?.name ?: cv?.name ?: "", isPrivate, cv?.peerUserId ?: 0, memberCount = gl?.memberCount ?: cv?.memberCount ?: 0))
            }
        }
    }

    // Keyed on the message count, so each new message scrolls with animation to the last message
    // index. Edits that keep the count the same do not scroll.
    LaunchedEffect(messages.size) {
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1)
    }

    // After a load finishes, this jumps to the bottom without animation, so a freshly loaded
    // history opens at its newest message.
    LaunchedEffect(viewModel.messagesLoading) {
        if (!viewModel.messagesLoading && messages.isNotEmpty()) {
            listState.scrollToItem(messages.size - 1)
        }
    }

    // parseColor throws on a string it cannot parse, so currentBgColor must hold a color string
    // such as the picker's "#RRGGBB" values.
    val bgModifier = if (viewModel.currentBgColor != null) Modifier.background(
        Color(android.graphics.Color.parseColor(viewModel.currentBgColor!!))
    ) else Modifier.background(LightBackgroundStart)

    // imePadding lifts the whole column, input bar included, above the soft keyboard.
    Column(modifier = Modifier.fillMaxSize().then(bgModifier).imePadding()) {
        Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp)) {
            // Viewed private messages are deleted before navigating back, so leaving through the
            // arrow removes them just like tapping the list does.
            Text("←", fontSize = 22.sp, color = LightGoldPrimary, modifier = Modifier.align(Alignment.CenterStart).clip(RoundedCornerShape(8.dp)).clickable { viewModel.deleteViewedPrivateMessages(); onBack() }.padding(6.dp))

            // Only group titles are clickable, and a click opens the members dialog.
            Column(modifier = Modifier.align(Alignment.Center).then(if (!isPrivate) Modifier.clickable { showMembersDialog = true } else Modifier), horizontalAlignment = Alignment.CenterHorizontally) {
                // Groups show the member count in brackets; for example, a group named Team with
                // 12 members reads "Team(12)". A missing group falls back to a fixed label and a
                // count of 0.
                val title = if (isPrivate) group?.name ?: "聊天" else "${group?.name ?: "聊天"}(${group?.memberCount ?: 0})"
                Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = LightTextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Follows viewModel.connected: green text when connected, secondary color while
                // connecting.
                Text(if (connected) "已连接" else "连接中...",
                    fontSize = 11.sp, color = if (connected) Color(0xFF22C55E) else LightTextSecondary
                )
            }

            Row(modifier = Modifier.align(Alignment.CenterEnd), verticalAlignment = Alignment.CenterVertically) {
                Box {
                    Text("⋮", fontSize = 22.sp, color = LightGoldPrimary,
                        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable {
                            // The same menu button routes to private-chat info or group info,
                            // depending on isPrivate.
                            if (isPrivate) onOpenPrivateInfo() else onOpenInfo()
                        }.padding(horizontal = 6.dp, vertical = 2.dp))
                }
            }
        }

        if (viewModel.kickedOut) {
            // onDismissRequest does nothing, so tapping outside or pressing back does not close
            // this dialog; only the button leaves the room.
            AlertDialog(
                onDismissRequest = {},
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.deleteViewedPrivateMessages()
                        onBack()
                    }) { Text("退出", color = LightGoldPrimary) }
                },
                title = { Text("你已被踢出聊天室") },
                text = { Text("你的账号已被管理员强制下线，当前无法继续使用聊天功能。") },
            )
        }

        if (showSearchDialog) {
            // These remembers sit inside the if, so the keyword and the results are discarded when
            // the dialog closes and start empty the next time it opens.
            var searchKey by remember { mutableStateOf("") }
            var searchResults by remember { mutableStateOf(emptyList<ChatMessage>()) }
            var searching by remember { mutableStateOf(false) }
            AlertDialog(
                onDismissRequest = { showSearchDialog = false },
                confirmButton = {},
                dismissButton = {
                    TextButton(onClick = { showSearchDialog = false }) { Text("关闭", color = LightTextSecondary) }
                },
                title = { Text("搜索聊天记录") },
                text = {
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            OutlinedTextField(
                                value = searchKey, onValueChange = { searchKey = it },
                                modifier = Modifier.weight(1f),
                                placeholder = { Text("搜索关键词") },
                                singleLine = true
                            )
                            Spacer(Modifier.width(8.dp))
                            TextButton(onClick = {
                                scope.launch {
                                    searching = true
                                    // Fresh state holders are built for each search. The results
                                    // are read from found only after searchCoroutine returns, so
                                    // the list shows whatever that call left there.
                                    val found = mutableStateOf(emptyList<ChatMessage>())
                                    searchCoroutine(groupId, mutableStateOf(searchKey), found, mutableStateOf(true))
                                    searchResults = found.value
                                    searching = false
                                }
                            }) { Text("搜索", color = LightGoldPrimary) }
                        }
                        Spacer(Modifier.height(8.dp))
                        if (searching) {
                            Text("搜索中...", fontSize = 13.sp, color = LightTextSecondary)
                        } else if (searchResults.isEmpty()) {
                            Text("暂无结果", fontSize = 13.sp, color = LightTextSecondary)
                        } else {
                            // At most 30 results are listed. Text messages are decrypted with the
                            // room id, and the raw content is shown when decrypt returns null;
                            // images and voice messages get bracketed placeholders.
                            searchResults.take(30).forEach { msg ->
                                val content = when (msg.type) {
                                    "text" -> ChatCrypto.decrypt(msg.content, groupId) ?: msg.content
                                    "image" -> "[图片]"
                                    "voice" -> "[语音]"
                                    else -> msg.content
                                }
                                Text("${msg.senderName}: $content",
                                    fontSize = 13.sp, color = LightTextPrimary,
                                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                                    modifier = Modifier.padding(vertical = 3.dp))
                            }
                        }
                    }
                },
            )
        }

        if (showClearConfirm) {
            AlertDialog(
                onDismissRequest = { showClearConfirm = false },
                confirmButton = {
                    TextButton(onClick = {
                        viewModel.clearConversation(groupId)
                        showClearConfirm = false
                    }) { Text("确认清空", color = Color.Red) }
                },
                dismissButton = { TextButton(onClick = { showClearConfirm = false }) { Text("取消") } },
                title = { Text("清空聊天记录") },
                text = { Text("确定清空本群所有聊天记录？此操作不可撤销。") },
            )
        }

        if (showBgDialog) {
            // Ten colors split by chunked(5) give two rows of five swatches.
            val bgColors = listOf("#FFFFFF", "#F5F0E8", "#E8F0F5", "#E8F5E9", "#FFF3E0", "#FCE4EC", "#EDE7F6", "#E0F2F1", "#FFF8E1", "#F9FBE7")
            AlertDialog(
                onDismissRequest = { showBgDialog = false },
                confirmButton = { TextButton(onClick = { showBgDialog = false }) { Text("取消", color = LightTextSecondary) } },
                title = { Text("聊天背景") },
                text = {
                    Column {
                        Text("选择背景色（恢复默认请点「默认背景」）", fontSize = 13.sp, color = LightTextSecondary)
                        Spacer(Modifier.height(12.dp))
                        bgColors.chunked(5).forEach { row ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                row.forEach { colorStr ->
                                    val parsed = Color(android.graphics.Color.parseColor(colorStr))
                                    // Selection is an exact string match, so a stored color that
                                    // differs only in letter case gets no border.
                                    val selected = viewModel.currentBgColor == colorStr
                                    Box(modifier = Modifier.padding(4.dp).size(40.dp).clip(RoundedCornerShape(8.dp)).background(parsed)
                                        .clickable {
                                            // Picking a swatch saves it for this conversation and
                                            // closes the dialog in one tap.
                                            viewModel.setConversationBg(groupId, colorStr); showBgDialog = false
                                        }
                                        .then(if (selected) Modifier.border(2.dp, LightGoldPrimary, RoundedCornerShape(8.dp)) else Modifier))
                                }
                            }
                        }
                        Spacer(Modifier.height(12.dp))
                        TextButton(onClick = {
                            viewModel.setConversationBg(groupId, null); showBgDialog = false
                        }) { Text(text = "默认背景", color = LightTextPrimary) }
                    }
                },
            )
        }

        // weight(1f) lets the message area take the height left over between the header and the
        // input bar.
        Box(modifier = Modifier.weight(1f)) {
            LaunchedEffect(listState) {
                // snapshotFlow sends each change of isScrollInProgress, so viewed private messages
                // are deleted whenever a scroll starts.
                snapshotFlow { listState.isScrollInProgress }.collect { scrolling ->
                    if (scrolling) viewModel.deleteViewedPrivateMessages()
                }
            }
            // With no messages, only the placeholder is shown, so notices and join-request notices
            // appear only once at least one message exists.
            if (messages.isEmpty()) { Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(text = "暂无消息", fontSize = 14.sp, color = LightTextSecondary) } }
            else { LazyColumn(state = listState, modifier = Modifier.fillMaxSize().pointerInput(Unit) { detectTapGestures(onTap = { viewModel.deleteViewedPrivateMessages() }) }, contentPadding = PaddingValues(horizontal = 12.dp, vertical = 8.dp)) {
                val notices = viewModel.groupNotices[groupId] ?: emptyList()
                val joinNotices = viewModel.joinRequestNotices[groupId] ?: emptyList()
                // Each entry pairs a time string with a Triple in which exactly one slot is
                // filled: notice text, join text or a message. The filled slot picks how the row
                // is drawn.
                val allEntries = buildList<Pair<String, Triple<String?, String?, ChatMessage?>>> {
                    messages.forEach { add(it.time to Triple(null, null, it)) }
                    notices.forEach { add(it.first to Triple(it.second, null, null)) }
                    joinNotices.forEach { add(it.first to Triple(null, it.second, null)) }
                }.sortedBy { it.first }
                // The index in the key keeps equal times apart, but every key after an inserted
                // earlier entry shifts when that happens.
                itemsIndexed(allEntries, key = { idx, entry -> "${entry.first}_$idx" }) { idx, entry ->
                    val (timeStr, data) = entry
                    val (noticeText, joinText, msg) = data
                    Column {
                        // Finds the latest message whose time is before this entry's time.
                        // Because times are compared as strings, this relies on a fixed-width
                        // timestamp format. The first row always gets a time header when nothing
                        // precedes it.
                        val prevMsgTime = if (idx > 0) messages.filter { it.time < timeStr }.lastOrNull()?.time else null
                        if (prevMsgTime == null && idx == 0) {
                            Box(modifier = Modifier.fillMaxWidth()) {
                                Text(text = ChatCrypto.smartFormatTime(timeStr), fontSize = 11.sp, color = LightTextSecondary, modifier = Modifier.align(Alignment.Center).padding(vertical = 6.dp))
                            }
                        } else if (prevMsgTime != null) {
                            // Spaces become "T", and the string is cut to 23 characters, the
                            // length of an ISO date-time with milliseconds, so LocalDateTime.parse
                            // accepts it.
                            val p = java.time.LocalDateTime.parse(prevMsgTime.replace(" ", "T").take(23))
                            val n = java.time.LocalDateTime.parse(timeStr.replace(" ", "T").take(23))
                            // toMinutes truncates: 10:00:00 to 10:06:30 gives 6, so a header is
                            // drawn, while 10:00:00 to 10:05:59 gives 5, so it is not.
                            if (java.time.Duration.between(p, n).toMinutes() > 5) {
                                Box(modifier = Modifier.fillMaxWidth()) {
                                    Text(text = ChatCrypto.smartFormatTime(timeStr), fontSize = 11.sp, color = LightTextSecondary, modifier = Modifier.align(Alignment.Center).padding(vertical = 6.dp))
                                }
                            }
                        }
                    }
                    when {
                        noticeText != null -> Box(modifier = Modifier.fillMaxWidth()) { Text(noticeText, fontSize = 11.sp, color = LightTextSecondary, modifier = Modifier.align(Alignment.Center).padding(vertical = 2.dp)) }
                        // Join-request rows open the request list only in groups; clickable is
                        // disabled for private chats.
                        joinText != null -> Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable(enabled = !isPrivate) { onOpenJoinRequests() }.background(Color(0xFFFFF8E1), RoundedCornerShape(6.dp)).padding(horizontal = 12.dp, vertical = 6.dp)) { Text(joinText, fontSize = 12.sp, color = LightGoldPrimary) }
                        // The trailing false and the color arguments are passed straight to
                        // MessageBubble; this screen always uses the light palette.
                        msg != null -> MessageBubble(msg, groupId, viewModel, LightTextPrimary, LightTextSecondary, LightGoldPrimary, false)
                    }
                }
                // One centered placeholder row per destroyed-message entry is added after all
                // timed entries, keyed on the entry's value.
                viewModel.destroyedMessages.forEach { (_, value) ->
                    item(key = "destroyed_$value") {
                        Box(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                            Text(
                                text = "[消息已阅后即焚]",
                                fontSize = 11.sp,
                                color = LightTextSecondary,
                                modifier = Modifier.align(Alignment.Center)
                            )
                        }
                    }
                }
            }
        }

        }

        // Only audio calls in a private conversation start an outgoing call and then navigate with
        // onCall. Any other call type, or a group room, does nothing.
        ChatInputBar(viewModel, LightGoldPrimary, false, LightTextPrimary, onStartCall = { callType -> if (callType == "audio") { val cg = viewModel.currentGroup; if (cg != null && cg.isPrivate) { viewModel.startOutgoingCall(cg.id, cg.name); onCall() } } })
    }

    // Drawn outside the main column as its own Dialog window, so it covers the whole screen and
    // not just the message area.
    if (showMembersDialog) {
        Dialog(onDismissRequest = { showMembersDialog = false }) {
            Column(modifier = Modifier.fillMaxWidth().background(Color.White, RoundedCornerShape(16.dp)).padding(16.dp)) {
                Text(text = "群成员（${viewModel.members.size}人）", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color.Black)
                Spacer(Modifier.height(10.dp))
                viewModel.members.forEach { m ->
                    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Marks the signed-in user by comparing ids with AuthManager.chatUserId;
                        // that row gets a gold circle and a suffix after the name.
                        val isMe = m.id == AuthManager.chatUserId
                        Box(modifier = Modifier.size(40.dp).clip(RoundedCornerShape(50)).background(if (isMe) LightGoldPrimary else Color(0xFFE0E0E0)), contentAlignment = Alignment.Center) {
                            // An empty nickname falls back to the username, both for the avatar
                            // label and for the one-letter initial shown when there is no avatar.
                            if (!m.avatar.isNullOrEmpty()) AvatarImage(m.avatar, (m.nickname.ifEmpty { m.username }), 40.dp, online = m.online)
                            else Text((m.nickname.ifEmpty { m.username }).take(1), fontSize = 16.sp, fontWeight = FontWeight.Bold, color = if (isMe) Color.Black else Color(0xFF666666))
                        }
                        Spacer(Modifier.width(10.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(text = "${m.nickname.ifEmpty { m.username }}${if (isMe) "（我）" else ""}", fontSize = 14.sp, color = Color.Black)
                            // Both "admin" and "super_admin" roles get the same label.
                            if (m.role == "admin" || m.role == "super_admin") Text("群主/管理员", fontSize = 11.sp, color = LightGoldPrimary)
                        }
                        Text(text = if (m.online) "在线" else "离线", fontSize = 12.sp, color = if (m.online) Color(0xFF22C55E) else Color(0xFF999999))
                    }
                    Divider(color = Color(0xFFEEEEEE))
                }
                Spacer(Modifier.height(8.dp))
                Button(onClick = { showMembersDialog = false }, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = LightGoldPrimary, contentColor = Color.Black)) { Text("关闭") }
            }
        }
    }
}

/**
 * Writes into a caller-held MutableState; the screen's own flags are delegated local vars, so
 * these helpers act only on state passed to them.
 */
internal fun setShowBgDialog(showBgDialogState: MutableState<Boolean>, value: Boolean) { showBgDialogState.value = value }

internal fun setShowMembersDialog(showMembersDialogState: MutableState<Boolean>, value: Boolean) { showMembersDialogState.value = value }

/** A time header is due when more than 5 whole minutes lie between two "yyyy-MM-dd HH:mm:ss" times. */
internal fun shouldShowTime(prevTime: String, time: String): Boolean = try {
    // Uses the same normalization as the list: spaces become "T" and the string is cut to 23
    // characters before parsing.
    val p = java.time.LocalDateTime.parse(prevTime.replace(" ", "T").take(23))
    val n = java.time.LocalDateTime.parse(time.replace(" ", "T").take(23))
    // Any parse failure falls into the catch and returns true, so unreadable times always get a
    // header.
    java.time.Duration.between(p, n).toMinutes() > 5
} catch (_: Exception) { true }

/**
 * Delegates to ChatCrypto.smartFormatTime, the same formatter the list headers use.
 */
internal fun formatTime(time: String): String = ChatCrypto.smartFormatTime(time)
