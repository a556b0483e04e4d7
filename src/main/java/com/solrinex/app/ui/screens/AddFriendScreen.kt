/*
 * Builds a user search screen: the typed keyword goes to ChatViewModel.searchUsers only when the
 * search button is pressed, and the list the callback returns replaces the shown results. Each
 * result row checks the user against the view model's friend list and a screen-level set of
 * usernames already requested. If neither matches, the row offers a button that calls
 * sendFriendRequest. Request outcomes come back as text through onToast into a single toast slot,
 * which shows a Snackbar and clears itself after two seconds. All state is held with remember, so
 * it lasts only while the screen stays in composition.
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

import com.solrinex.app.model.Friend
import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.theme.BackgroundStart
import com.solrinex.app.ui.theme.isInDarkTheme
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.delay

@Composable
fun AddFriendScreen(
    viewModel: ChatViewModel,
    onBack: () -> Unit,
    cardColor: Color = MaterialTheme.colorScheme.surface,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    goldColor: Color = MaterialTheme.colorScheme.primary
) {
    var keyword by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<Friend>>(emptyList()) }
    // Becomes true after the first completed search and is never reset, so from then on an empty
    // result list shows the not-found text.
    var searched by remember { mutableStateOf(false) }
    var toast by remember { mutableStateOf<String?>(null) }
    // Usernames that got a successful request while the screen is shown. It is a MutableState so
    // FriendItem can write to it, and it is replaced with a new Set rather than mutated, so each
    // change triggers recomposition.
    val pendingSent = remember { mutableStateOf(setOf<String>()) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(if (isInDarkTheme()) BackgroundStart else LightBackgroundStart),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶栏
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Clip comes before clickable so the press ripple is rounded, and padding comes after
            // it so the 6dp margin is also touch area.
            Text(
                "←",
                color = textColor,
                fontSize = 22.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onBack)
                    .padding(6.dp)
            )
            Text(
                "添加朋友",
                color = textColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp)
            )
        }

        // 搜索框
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // weight(1f) gives the field all the width the button leaves over.
            OutlinedTextField(
                value = keyword,
                onValueChange = { keyword = it },
                placeholder = { Text("搜索用户") },
                singleLine = true,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(10.dp)
            )
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = {
                    if (keyword.isNotBlank()) {
                        // Blank or whitespace-only input sends nothing, and other input is passed
                        // untrimmed. The results and searched flags change only when the callback
                        // runs.
                        viewModel.searchUsers(keyword) { found ->
                            results = found
                            searched = true
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = goldColor)
            ) {
                Text("搜索")
            }
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Before any search, searched is false, so entering the screen shows an empty list
            // rather than the not-found text.
            if (searched && results.isEmpty()) {
                item {
                    Text(
                        "未找到用户",
                        color = dimColor,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(40.dp)
                    )
                }
            }

            // Keys are friend ids, so each row keeps its identity across new results. Ids must be
            // unique within one result, because LazyColumn rejects duplicate keys.
            items(results, key = { it.id }) { friend ->
                FriendItem(
                    friend = friend,
                    textColor = textColor,
                    dimColor = dimColor,
                    goldColor = goldColor,
                    viewModel = viewModel,
                    pendingSent = pendingSent,
                    onToast = { toast = it }
                )
            }
        }
    }

    // 底部 Toast
    toast?.let { msg ->
        Box(
            modifier = Modifier.fillMaxSize().padding(bottom = 60.dp),
            contentAlignment = Alignment.BottomCenter
        ) {
            Snackbar { Text(msg, fontSize = 14.sp) }
        }
        // The effect is keyed on the message text, so a different message restarts the two-second
        // timer. Setting the same text again is an equal value and does not restart it: a repeat
        // at 1.5s still vanishes at 2s.
        LaunchedEffect(msg) {
            delay(2000)
            toast = null
        }
    }
}

/** One search result: avatar, name and account, and the add button (已申请 once a request was sent, 已添加 for a friend). */
@Composable
private fun FriendItem(
    friend: Friend,
    textColor: Color,
    dimColor: Color,
    goldColor: Color,
    viewModel: ChatViewModel,
    pendingSent: MutableState<Set<String>>,
    onToast: (String) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AvatarImage(
            avatarUrl = friend.avatar, name = friend.displayName, size = 40.dp, online = friend.online,
            bgColor = goldColor.copy(alpha = 0.25f), textColor = goldColor
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the name column shrink, so long names end in an ellipsis instead of
        // pushing the status or button off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(friend.displayName, color = textColor, fontSize = 16.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(friend.username, color = dimColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        when {
            // This is checked first, so an existing friend shows 已添加 even if their username is
            // also in pendingSent. It matches by id, while pendingSent matches by username.
            viewModel.friends.any { it.id == friend.id } -> Text("已添加", color = dimColor, fontSize = 13.sp)
            friend.username in pendingSent.value -> Text("已申请", color = dimColor, fontSize = 13.sp)
            else -> Button(
                onClick = {
                    viewModel.sendFriendRequest(friend.username, "") { ok, msg ->
                        if (ok) pendingSent.value = pendingSent.value + friend.username
                        // Runs on success and failure alike, so every outcome message is shown.
                        // Only success adds the username, which turns the button into 已申请.
                        onToast(msg)
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = goldColor)
            ) { Text("添加") }
        }
    }
}
