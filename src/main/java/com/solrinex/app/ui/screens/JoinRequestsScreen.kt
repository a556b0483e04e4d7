/*
 * Shows the pending requests to join one chat group and lets the viewer approve or reject each
 * one. loadRequests fetches the list through ChatApiClient with the current chat token, parses it
 * into ChatMember rows and keeps them in local Compose state next to a loading flag. handleRequest
 * sends one decision, drops that row when the server reports success and, after an approval, asks
 * the view model to reload the group's members. Fetching runs when the group id is set and again
 * whenever the view model's join request version is above zero; all work runs in the composition's
 * coroutine scope, which is cancelled when the screen leaves composition.
 */
package com.solrinex.app.ui.screens

import android.widget.Toast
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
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
 * groupId picks the group whose requests are listed; onBack runs only when the back arrow is
 * tapped.
 */
@Composable
fun JoinRequestsScreen(
    viewModel: ChatViewModel,
    groupId: Int,
    onBack: () -> Unit
) {
    val scope = rememberCoroutineScope()
    // This context is used only to show Toast messages from handleRequest.
    val context = viewModel.context
    var requests by remember { mutableStateOf<List<ChatMember>>(emptyList()) }
    // Starts true so the first frame shows the spinner rather than the empty-list message before
    // any fetch has finished.
    var isLoading by remember { mutableStateOf(true) }

    // Each call starts its own coroutine, so when calls overlap, the one that finishes last
    // decides requests and isLoading.
    fun loadRequests() {
        scope.launch {
            isLoading = true
            try {
                val response = ChatApiClient.getJoinRequests(AuthManager.chatToken ?: "", groupId)
                // Without a "data" object the whole response stands in for it, so three shapes
                // work: {"data":[...]} takes the array directly, {"data":{"requests":[...]}} takes
                // the nested array, and {"requests":[...]} finds the array at the top level.
                val data = response.optJSONObject("data") ?: response
                // The list is either "data" itself or "requests" inside the data object
                val arr = response.optJSONArray("data") ?: data.optJSONArray("requests")
                val list = mutableListOf<ChatMember>()
                // If neither array is present the list stays empty and the screen shows the
                // no-requests message.
                if (arr != null) {
                    for (i in 0 until arr.length()) {
                        // getJSONObject throws for an element that is not an object, which sends
                        // control to the catch and clears the whole list.
                        val obj = arr.getJSONObject(i)
                        // The opt getters turn missing keys into 0, an empty string or false
                        // instead of throwing; the nickname falls back from display_nickname to
                        // nickname when blank, and avatar and joinedAt become null when blank or
                        // the text "null", which optString returns for a JSON null.
                        list.add(ChatMember(
                            id = obj.optInt("id"),
                            username = obj.optString("username"),
                            nickname = obj.optString("display_nickname")
                                .ifBlank { obj.optString("nickname") },
                            avatar = obj.optString("avatar").takeIf { it.isNotBlank() && it != "null" },
                            role = obj.optString("role"),
                            muted = obj.optBoolean("muted"),
                            online = obj.optBoolean("online"),
                            joinedAt = obj.optString("joined_at").takeIf { it.isNotBlank() && it != "null" }
                        ))
                    }
                }
                requests = list
            } catch (_: Exception) {
                // Network and parsing failures both end here, so an error looks the same as having
                // no requests.
                requests = emptyList()
            }
            // Reached after both the success path and a caught failure, so the spinner is cleared
            // either way.
            isLoading = false
        }
    }

    fun handleRequest(userId: Int, approve: Boolean) {
        scope.launch {
            try {
                val response = if (approve) {
                    ChatApiClient.approveJoinRequest(AuthManager.chatToken ?: "", groupId, userId)
                } else {
                    ChatApiClient.rejectJoinRequest(AuthManager.chatToken ?: "", groupId, userId)
                }
                // A missing "success" key reads as false, which shows the server message or a
                // generic failure text.
                if (response.optBoolean("success")) {
                    // Removes the row locally without refetching; with ids [3, 7, 9] and userId 7
                    // the list becomes [3, 9].
                    requests = requests.filter { it.id != userId }
                    // Only an approval changes the group's membership, so only then are members
                    // reloaded.
                    if (approve) viewModel.loadMembers(groupId)
                } else {
                    Toast.makeText(context, response.optString("message").ifBlank { "操作失败" }, Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(context, "操作失败：${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }

    // Keyed on groupId, so it runs on first composition and again if the group changes, fetching
    // the list and clearing the view model's pending notices for this group.
    LaunchedEffect(groupId) {
        loadRequests()
        viewModel.removeJoinRequestNotices(groupId)
    }

    LaunchedEffect(viewModel.joinRequestVersion) {
        // A version of 0 skips the fetch; any higher value refetches, including one already above
        // zero on entry, when this runs alongside the groupId effect.
        if (viewModel.joinRequestVersion > 0) loadRequests()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(LightBackgroundStart),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(LightCardBackground)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "←",
                color = LightTextPrimary,
                fontSize = 28.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onBack)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
            Text(
                text = "进群申请",
                color = LightTextPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
            // Balances the back arrow on the left so the weighted title sits closer to the row's
            // centre.
            Spacer(Modifier.width(36.dp))
        }

        // isLoading is checked first, so during any reload the spinner replaces the rows already
        // shown.
        if (isLoading) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(32.dp), color = LightGoldPrimary)
            }
        } else if (requests.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无进群申请", color = LightTextSecondary, fontSize = 14.sp)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Keying by user id keeps each row's identity stable as rows are removed after
                // decisions.
                items(requests, key = { it.id }) { member ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(LightCardBackground)
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AvatarImage(
                            avatarUrl = member.avatar,
                            name = member.nickname,
                            size = 40.dp,
                            online = member.online,
                            bgColor = LightGoldPrimary.copy(alpha = 0.25f),
                            textColor = LightGoldPrimary
                        )
                        Spacer(Modifier.width(12.dp))
                        Text(
                            text = member.nickname,
                            color = LightTextPrimary,
                            fontSize = 15.sp,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        // Both buttons pass this row's id; the row disappears only after the
                        // server confirms the decision.
                        TextButton(onClick = { handleRequest(member.id, true) }) {
                            Text("通过", color = Color(0xFF07C160), fontSize = 13.sp)
                        }
                        TextButton(onClick = { handleRequest(member.id, false) }) {
                            Text("拒绝", color = Color(0xFFEF4444), fontSize = 13.sp)
                        }
                    }
                    HorizontalDivider(color = LightTextSecondary.copy(alpha = 0.08f))
                }
            }
        }
    }
}
