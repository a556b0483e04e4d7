/*
 * Lets the user pick friends and name a new group chat, then asks the view model to create it.
 * Friends are refreshed once on entry, and the selection and name are kept as local Compose state.
 * The top bar's confirm action sends the trimmed name and the selected friend ids to
 * `createGroup`. It calls `onCreated` only if that callback returns a non-null group id; otherwise
 * the screen stays as it is.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.Friend
import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.theme.LightCardBackground
import com.solrinex.app.ui.theme.LightGoldPrimary
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.ui.theme.LightTextPrimary
import com.solrinex.app.ui.theme.LightTextSecondary
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * The four color parameters tint the top bar, texts and accents, while the page background and the
 * selected-row highlight use fixed theme colors.
 */
@Composable
fun CreateGroupScreen(
    viewModel: ChatViewModel,
    onBack: () -> Unit,
    onCreated: (groupId: Int, groupName: String) -> Unit,
    cardColor: Color = LightCardBackground,
    textColor: Color = LightTextPrimary,
    dimColor: Color = LightTextSecondary,
    goldColor: Color = LightGoldPrimary,
) {
    val friends = viewModel.friends
    // Holds `Friend` objects, but membership is always tested by `id`, so two instances with the
    // same id count as one selection. `remember` keeps it across recompositions, but not across
    // recreation of the screen.
    val selected = remember { mutableStateListOf<Friend>() }
    // An empty or blank value means a default name is generated when the group is created.
    var groupName by remember { mutableStateOf("") }

    // Keyed on `Unit`, so the refresh runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.refreshFriends() }

    Column(Modifier.fillMaxSize().background(LightBackgroundStart)) {
        // TopBar
        Row(
            Modifier.fillMaxWidth().background(cardColor).padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start,
        ) {
            Text("‹", modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onBack).padding(horizontal = 8.dp, vertical = 2.dp), color = textColor, fontSize = 28.sp)
            Text("发起群聊", modifier = Modifier.weight(1f), color = textColor, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = androidx.compose.ui.text.style.TextAlign.Center)
            // The label shows the live count, and the click is disabled while nothing is selected.
            // For example, with a name of "  " and 3 friends selected, the trimmed name is empty,
            // so the name sent is "群聊(3人)". The same `name` value is passed to both `createGroup`
            // and `onCreated`.
            Text("完成(${selected.size})", modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(
                enabled = selected.isNotEmpty(),
                onClick = {
                    val name = groupName.trim().ifEmpty { "群聊(${selected.size}人)" }
                    viewModel.createGroup(name, selected.map { it.id }) { gid ->
                        if (gid != null) onCreated(gid, name)
                    }
                }
            ).padding(horizontal = 10.dp, vertical = 4.dp),
                color = if (selected.isNotEmpty()) goldColor else dimColor, fontSize = 14.sp, fontWeight = FontWeight.Medium)
        }

        // 群名
        OutlinedTextField(
            value = groupName, onValueChange = { groupName = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
            placeholder = { Text("群名称（可选）", color = dimColor) },
            singleLine = true,
            colors = OutlinedTextFieldDefaults.colors(focusedTextColor = textColor, unfocusedTextColor = textColor, cursorColor = goldColor, focusedBorderColor = goldColor),
        )

        // 选中提示
        Text("选择好友（${selected.size}）", modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp), color = dimColor, fontSize = 13.sp)

        // 好友列表
        if (friends.isEmpty()) {
            // An empty friend list replaces the whole list area with a centered hint.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无好友，先添加朋友吧", color = dimColor, fontSize = 14.sp)
            }
        } else {
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by friend `id`, which keeps each row's identity stable when the
                // list changes. Lazy lists require these keys to be unique.
                items(friends, key = { it.id }) { friend ->
                    val isSelected = selected.any { it.id == friend.id }
                    // Tapping a row toggles it. The friend is added only when no entry with that
                    // id is present, and `removeAll` by id clears it, so the same id never appears
                    // twice in `selected`.
                    Row(
                        Modifier.fillMaxWidth()
                            .background(if (isSelected) LightGoldPrimary.copy(alpha = 0.15f) else Color.Transparent)
                            .clickable { if (isSelected) selected.removeAll { it.id == friend.id } else selected.add(friend) }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Checkbox
                        Text(if (isSelected) "☑️" else "⬜", fontSize = 16.sp)
                        Spacer(Modifier.width(10.dp))
                        // Passes 40 dp as the size, along with the friend's online flag and two
                        // gold tints derived from `goldColor`.
                        AvatarImage(friend.avatar, friend.nickname, 40.dp, friend.online, goldColor.copy(alpha = 0.25f), goldColor)
                        Spacer(Modifier.width(12.dp))
                        // `weight(1f)` lets the nickname take the remaining row width after the
                        // checkbox, spacers and avatar.
                        Text(friend.nickname, modifier = Modifier.weight(1f), color = textColor, fontSize = 15.sp)
                    }
                }
            }
        }
    }
}
