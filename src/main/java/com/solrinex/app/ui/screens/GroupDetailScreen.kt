/*
 * Renders the info page for one group and handles every edit made from it. When the screen is
 * first composed, a LaunchedEffect keyed on groupId loads the members into the view model and then
 * fetches the group data and my own settings into local state. The LazyColumn rows read that state
 * and set boolean flags, and each flag, while true, shows one dialog placed after the list. Dialog
 * confirmations launch suspend calls on the screen's coroutine scope, then patch local state or
 * reload settings so the rows show the result. Owner and admin status are worked out again on
 * every recomposition from the owner id and the member list.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * 群聊信息: the member grid (+ invite, − remove), name, announcement, remark, my nickname in the
 * group, my switches (mute, pin, save), background, clear, group management and leaving.
 * Group data and my settings come from GET /api/groups/{gid}/settings, members from loadMembers.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun GroupDetailScreen(
    viewModel: ChatViewModel,
    groupId: Int,
    groupName: String,
    onBackClick: () -> Unit,
    onEnterChatClick: () -> Unit,
    onManageClick: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val textColor = LightTextPrimary
    val dimColor = LightTextSecondary
    val goldColor = LightGoldPrimary
    val dangerColor = Color(0xFFEF4444)

    // Null until loadSettings succeeds; while it is null, rows and dialogs fall back to empty text
    // and the owner check falls back to the view model's owner id.
    val groupInfo = remember { mutableStateOf<GroupInfoData?>(null) }
    val mySettings = remember { mutableStateOf<MyGroupSettings?>(null) }
    // Starts from the navigation argument so the header has a name before the server replies;
    // loadSettings replaces it only with a non-blank server name.
    val displayName = remember { mutableStateOf(groupName) }
    // Read from shared preferences only when the screen first enters composition; remember keeps
    // the value across recompositions, so the preference is not read again.
    val showNicknameOn = remember {
        mutableStateOf(context.getSharedPreferences("chat_settings", Context.MODE_PRIVATE).getBoolean("show_group_nickname", false))
    }
    // Each flag below belongs to one dialog further down: a row or button sets it to true, and
    // that dialog's dismiss or confirm sets it back to false.
    val showRenameDialog = remember { mutableStateOf(false) }
    val showAnnouncementDialog = remember { mutableStateOf(false) }
    val showRemarkDialog = remember { mutableStateOf(false) }
    val showNicknameDialog = remember { mutableStateOf(false) }
    val showSearchDialog = remember { mutableStateOf(false) }
    val showBgDialog = remember { mutableStateOf(false) }
    val showClearConfirm = remember { mutableStateOf(false) }
    val showLeaveConfirm = remember { mutableStateOf(false) }
    val showTransferDialog = remember { mutableStateOf(false) }
    val showInviteDialog = remember { mutableStateOf(false) }
    val showRemoveDialog = remember { mutableStateOf(false) }

    val members = viewModel.members
    val myId = AuthManager.chatUserId
    // The server's owner id wins once groupInfo is loaded; before that the view model's value is
    // used, so the owner can be recognised on the first frames.
    val ownerId = groupInfo.value?.ownerId ?: viewModel.groupOwnerId
    // True for the owner or for a member flagged isGroupAdmin; for example, with ownerId 7 and
    // myId 7 it is true whatever the member list holds. The result is passed to the member grid
    // and to the rename, announcement and manage rows.
    val isAdmin = ownerId == myId || members.any { it.id == myId && it.isGroupAdmin }

    // Settings of the group and mine; the name shown follows the server's.
    suspend fun loadSettings() {
        // A missing token or a response without data returns early, and any exception is
        // swallowed, so on failure groupInfo, mySettings and displayName keep their previous
        // values.
        try {
            val token = AuthManager.chatToken ?: return
            val data = ChatApiClient.getGroupSettings(token, groupId).optJSONObject("data") ?: return
            // Maps a JSON null to an empty string, because org.json's optString returns the text
            // "null" for a null field.
            fun JSONObject.str(key: String) = if (isNull(key)) "" else optString(key)
            // A blank bg_color becomes null, a blank invite_mode falls back to "all", and a
            // missing id keeps the screen's groupId.
            data.optJSONObject("group")?.let { g ->
                groupInfo.value = GroupInfoData(g.optInt("id", groupId), g.str("name"), g.str("announcement"), g.optInt("owner_id"),
                    g.optInt("member_count"), g.str("bg_color").ifBlank { null }, g.str("invite_mode").ifBlank { "all" })
                if (g.str("name").isNotBlank()) displayName.value = g.str("name")
            }
            // Booleans missing from the "me" object read as false.
            data.optJSONObject("me")?.let { m ->
                mySettings.value = MyGroupSettings(m.optBoolean("is_owner"), m.str("nickname"), m.str("remark"),
                    m.optBoolean("saved"), m.optBoolean("muted"), m.optBoolean("pinned"))
            }
        } catch (_: Exception) {}
    }

    // Members are loaded before settings, in this order. The effect runs again only when groupId
    // changes and is cancelled when the screen leaves composition.
    LaunchedEffect(groupId) {
        viewModel.loadMembers(groupId)
        loadSettings()
    }

    Column(modifier = Modifier.fillMaxSize().background(LightBackgroundStart)) {
        // 顶栏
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
            // The count is the size of viewModel.members, so it shows 0 until loadMembers has
            // filled the list.
            Text(
                "聊天信息(${members.size})",
                color = textColor, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, modifier = Modifier.weight(1f)
            )
            // Balances the back arrow on the left so the weighted title sits near the middle of
            // the bar.
            Spacer(Modifier.width(36.dp))
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                // The member grid receives the invite and remove flags, so taps on its plus and
                // minus cells open the two dialogs at the end of this function.
                with(MemberFlowItem(ownerId, members, isAdmin, groupInfo, textColor, goldColor, showInviteDialog, dimColor, showRemoveDialog, dangerColor)) { Content() }
            }
            item { Spacer(Modifier.padding(top = 8.dp)) }
            item { with(RenameRowItem(displayName, isAdmin, viewModel, showRenameDialog)) { invoke() } }
            item { with(AnnouncementRowItem(groupInfo, isAdmin, viewModel, showAnnouncementDialog)) { invoke() } }
            item { with(RemarkRowItem(mySettings, showRemarkDialog)) { invoke() } }
            item { GroupDetailNicknameSettingsItem(mySettings, showNicknameDialog) }
            item { ShowNicknameToggleItem(showNicknameOn, viewModel) }
            item { Spacer(Modifier.padding(top = 8.dp)) }
            item { with(SearchRowItem(showSearchDialog)) { invoke() } }
            // The three switches receive the coroutine scope, the groupId and mySettings rather
            // than the view model.
            item { with(MuteRowItem(mySettings, scope, groupId)) { invoke() } }
            item { with(PinnedSwitchItem(mySettings, scope, groupId)) { invoke() } }
            item { with(SavedSwitchItem(mySettings, scope, groupId)) { invoke() } }
            item { ChatBackgroundItem(showBgDialog) }
            item { ClearChatItem(showClearConfirm) }
            item { with(GroupManageRowItem(isAdmin, onManageClick)) { Content() } }
            item {
                Spacer(Modifier.padding(top = 16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                        .clip(RoundedCornerShape(10.dp)).background(goldColor.copy(alpha = 0.15f))
                        .clickable { onEnterChatClick() }.padding(vertical = 14.dp),
                    horizontalArrangement = Arrangement.Center
                ) { Text("进入群聊", color = goldColor, fontSize = 15.sp, fontWeight = FontWeight.Medium) }
            }
            item { LeaveGroupItem(showLeaveConfirm) }
        }
    }

    if (showRenameDialog.value) {
        // A blank name is dropped without a request. Otherwise, after the rename the settings are
        // reloaded so displayName takes the server's value, and then the conversation and group
        // lists are refreshed.
        TextInputDialog("修改群聊名称", "群聊名称", displayName.value, 30, goldColor, dimColor, { showRenameDialog.value = false }) { nn ->
            showRenameDialog.value = false
            if (nn.isNotBlank()) scope.launch {
                renameGroup(groupId, nn, viewModel)
                loadSettings()
                viewModel.refreshConversations()
                viewModel.refreshGroups()
            }
        }
    }

    if (showAnnouncementDialog.value) {
        TextInputDialog("群公告", "群公告", groupInfo.value?.announcement.orEmpty(), 500, goldColor, dimColor, { showAnnouncementDialog.value = false }) { txt ->
            showAnnouncementDialog.value = false
            // The announcement is sent even when it is blank, so clearing it goes through the same
            // call.
            scope.launch { updateGroupAnnouncement(groupId, txt, viewModel, groupInfo) }
        }
    }

    if (showRemarkDialog.value) {
        TextInputDialog("备注", "备注", mySettings.value?.remark.orEmpty(), 30, goldColor, dimColor, { showRemarkDialog.value = false }) { txt ->
            showRemarkDialog.value = false
            scope.launch {
                // The trimmed remark is written to local state after the update call, starting
                // from a default MyGroupSettings if none has loaded yet.
                GroupSettingsUpdater(groupId, JSONObject().put("remark", txt.trim()))()
                mySettings.value = (mySettings.value ?: MyGroupSettings()).copy(remark = txt.trim())
            }
        }
    }

    if (showNicknameDialog.value) {
        TextInputDialog("我在群里的昵称", "群昵称", mySettings.value?.nicknameInGroup.orEmpty(), 32, goldColor, dimColor,
            NicknameDialogDismissAction(showNicknameDialog)) { nick ->
            showNicknameDialog.value = false
            // A failure shows a toast with the exception message and leaves the local nickname
            // unchanged; a success stores the trimmed nickname.
            scope.launch {
                try {
                    ChatApiClient.setGroupNickname(AuthManager.chatToken ?: "", groupId, nick.trim())
                    mySettings.value = (mySettings.value ?: MyGroupSettings()).copy(nicknameInGroup = nick.trim())
                } catch (e: Exception) {
                    Toast.makeText(context, "修改失败：" + e.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    if (showSearchDialog.value) {
        // These states are remembered inside the if block, so the keyword, results and searched
        // flag reset to empty each time the dialog reopens.
        val keyword = remember { mutableStateOf("") }
        val results = remember { mutableStateOf(emptyList<ChatMessage>()) }
        val searched = remember { mutableStateOf(false) }
        AlertDialog(
            onDismissRequest = HideSearchDialog(showSearchDialog),
            title = { Text("查找聊天记录", color = textColor) },
            text = {
                Column {
                    OutlinedTextField(value = keyword.value, onValueChange = { keyword.value = it }, label = { Text("关键词") }, singleLine = true)
                    LazyColumn(modifier = Modifier.heightIn(max = 320.dp)) {
                        items(results.value, key = { it.id }) { m ->
                            Column(modifier = Modifier.padding(vertical = 6.dp)) {
                                Text("${m.senderName}  ${ChatCrypto.smartFormatTime(m.time)}", color = dimColor, fontSize = 11.sp)
                                // The content is first decrypted with this group's id; if decrypt
                                // returns null, the raw text is shown instead.
                                Text(ChatCrypto.decrypt(m.content, groupId) ?: m.content, color = textColor, fontSize = 14.sp)
                            }
                        }
                    }
                    // Shown only after a search has run, so an untouched dialog does not report a
                    // missing match.
                    if (searched.value && results.value.isEmpty()) Text("无匹配结果", color = dimColor, fontSize = 13.sp)
                }
            },
            confirmButton = {
                TextButton(enabled = keyword.value.isNotBlank(), onClick = SearchAction(scope, groupId, keyword, myId, results, searched)) { Text("搜索", color = goldColor) }
            },
            dismissButton = { TextButton(onClick = HideSearchDialog(showSearchDialog)) { GroupDetailScreenCancelText(dimColor) } }
        )
    }

    if (showBgDialog.value) {
        // Starts from the group's current background, or an empty string when none is set, and
        // resets each time the dialog opens.
        val selColor = remember { mutableStateOf(groupInfo.value?.bgColor.orEmpty()) }
        val palette = listOf("#FFFFFF", "#F5F0E8", "#E8F0F5", "#E8F5E9", "#FFF3E0", "#FCE4EC", "#EDE7F6", "#E0F2F1", "#FFF8E1", "#F9FBE7")
        AlertDialog(
            onDismissRequest = HideBgDialog(showBgDialog),
            title = { Text("设置当前聊天背景", color = textColor) },
            text = { FlowRow { PaletteRowContent(palette, selColor)(this) } },
            confirmButton = { TextButton(onClick = ConfirmBgColor(scope, selColor, groupId, viewModel, showBgDialog)) { BgColorDialogConfirmText(goldColor) } },
            dismissButton = { TextButton(onClick = HideBgDialog(showBgDialog)) { BgColorDialogCancelText(dimColor) } }
        )
    }

    if (showClearConfirm.value) {
        // Confirming hides the dialog before asking the view model to clear this group's
        // conversation.
        AlertDialog(
            onDismissRequest = ClearConfirmDismissAction(showClearConfirm),
            title = { Text("清空聊天记录", color = textColor) },
            text = { Text("确定清空本群的聊天记录？", color = dimColor) },
            confirmButton = {
                TextButton(onClick = {
                    showClearConfirm.value = false
                    viewModel.clearConversation(groupId)
                }) { Text("清空", color = dangerColor) }
            },
            dismissButton = { TextButton(onClick = ClearConfirmDismissAction(showClearConfirm)) { GroupDetailScreenCancelText(dimColor) } }
        )
    }

    // The same owner test picks both the message text and the confirm action, so an owner is sent
    // to the transfer dialog instead of leaving at once.
    if (showLeaveConfirm.value) {
        // The owner hands the group over first (the transfer dialog), then leaves.
        AlertDialog(
            onDismissRequest = closeLeaveConfirmAction(showLeaveConfirm),
            title = { Text("退出群聊", color = textColor) },
            text = { Text(if (ownerId == myId) "你是群主，退出前需先转让群主" else "退出后将不再接收此群聊消息", color = dimColor) },
            confirmButton = {
                TextButton(onClick = if (ownerId == myId) LeaveConfirmToTransfer(showLeaveConfirm, showTransferDialog)
                    else leaveGroupConfirmAction(viewModel, groupId, showLeaveConfirm, onBackClick)) { Text("退出", color = dangerColor) }
            },
            dismissButton = { TextButton(onClick = closeLeaveConfirmAction(showLeaveConfirm)) { GroupDetailScreenCancelText(dimColor) } }
        )
    }

    if (showTransferDialog.value) {
        // Lists every member except me. Picking one closes the dialog and starts the transfer,
        // passing a callback that leaves the group and then navigates back.
        AlertDialog(
            onDismissRequest = { showTransferDialog.value = false },
            title = { Text("选择新群主", color = textColor) },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    items(members.filter { it.id != myId }, key = { it.id }) { m ->
                        Text(m.fullName, color = textColor, fontSize = 15.sp, modifier = Modifier.fillMaxWidth().clickable {
                            showTransferDialog.value = false
                            scope.launch { transferGroupOwner(groupId, m.id, viewModel) { viewModel.leaveGroup(groupId) { onBackClick() } } }
                        }.padding(vertical = 12.dp))
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showTransferDialog.value = false }) { GroupDetailScreenCancelText(dimColor) } }
        )
    }

    if (showInviteDialog.value) {
        // The selection exists only while the dialog is shown, and the friend list is refreshed
        // each time the dialog enters composition.
        val selected = remember { mutableStateListOf<Int>() }
        LaunchedEffect(Unit) { viewModel.refreshFriends() }
        AlertDialog(
            onDismissRequest = { showInviteDialog.value = false },
            title = { Text("邀请好友", color = textColor) },
            text = {
                LazyColumn(modifier = Modifier.heightIn(max = 360.dp)) {
                    InviteFriendListContent(viewModel.friends, members.map { it.id }.toSet(), selected, textColor)(this)
                }
            },
            confirmButton = {
                TextButton(enabled = selected.isNotEmpty(), onClick = {
                    val ids = selected.toList()
                    showInviteDialog.value = false
                    scope.launch {
                        // ids was copied from the selection before the dialog closed, because that
                        // list is remembered inside the dialog and is discarded with it.
                        try {
                            inviteMembers(groupId, ids, viewModel)
                        } catch (e: Exception) {
                            Toast.makeText(context, "邀请失败：" + e.message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }) { Text("邀请(${selected.size})", color = goldColor) }
            },
            dismissButton = { TextButton(onClick = { showInviteDialog.value = false }) { GroupDetailScreenCancelText(dimColor) } }
        )
    }

    if (showRemoveDialog.value) {
        // The owner sees the whole list with its own row locked; an admin sees neither the owner nor itself.
        val candidates = if (ownerId == myId) members else members.filter { it.id != ownerId && it.id != myId }
        RemoveMembersDialog(candidates, goldColor, false, textColor, dimColor, dangerColor, { showRemoveDialog.value = false }) { ids ->
            showRemoveDialog.value = false
            // Kicking runs after the dialog has closed, using the ids the dialog returned.
            scope.launch { kickMembers(ids, viewModel, groupId) }
        }
    }
}

/** A one-field dialog of this page (name, announcement, remark, nickname); the input is cut to [max] characters. */
@Composable
private fun TextInputDialog(
    title: String, label: String, initial: String, max: Int, goldColor: Color, dimColor: Color,
    onDismiss: () -> Unit, onSave: (String) -> Unit
) {
    // Remembered without a key, so the initial value is read only when the dialog enters
    // composition, which happens anew each time its flag turns true. Input is cut on every change;
    // for example, pasting 40 characters with max 30 keeps the first 30.
    var input by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(value = input, onValueChange = { input = it.take(max) }, label = { Text(label) }) },
        confirmButton = { TextButton(onClick = { onSave(input) }) { Text("确定", color = goldColor) } },
        dismissButton = { TextButton(onClick = onDismiss) { GroupDetailScreenCancelText(dimColor) } }
    )
}
