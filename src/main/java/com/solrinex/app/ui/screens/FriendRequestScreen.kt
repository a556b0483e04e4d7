/*
 * Shows incoming friend requests for the chat account and lets the user accept or reject each one.
 * loadRequests fetches the incoming list with the chat token, keeps only pending entries, marks
 * the screen loaded and asks the view model to refresh its request data. It runs on entry,
 * whenever pendingRequestCount changes and after every accept or reject. The list lives in local
 * state, and each reload replaces it whole.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import com.solrinex.app.model.FriendRequest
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

/** 新朋友（route friend_request）：收到的好友申请，同意或拒绝 */
@Composable
fun FriendRequestScreen(
    viewModel: ChatViewModel,
    onBackClick: () -> Unit,
    onAddFriendClick: () -> Unit
) {
    // Coroutines launched here are cancelled when the screen leaves composition, so a reload still
    // running then never writes its state.
    val scope = rememberCoroutineScope()
    var requests by remember { mutableStateOf<List<FriendRequest>>(emptyList()) }
    // Separates "not loaded yet" from "loaded and empty": until the first load finishes, an empty
    // LazyColumn is shown rather than the 暂无好友申请 message.
    var loaded by remember { mutableStateOf(false) }

    fun loadRequests() {
        scope.launch {
            // Any exception from the fetch leaves an empty list, and loaded is still set, so a
            // failed load looks the same as having no requests.
            requests = try {
                // A null chat token is sent as an empty string.
                ChatApiClient.fetchFriendRequests(AuthManager.chatToken ?: "", "incoming").filter { it.status == "pending" }
            } catch (_: Exception) { emptyList() }
            loaded = true
            // Runs after the list is replaced, on success and on failure alike.
            viewModel.refreshFriendRequests()
        }
    }

    // A new request arriving over the socket raises pendingRequestCount, which reloads the list.
    LaunchedEffect(viewModel.pendingRequestCount) { loadRequests() }

    Column(modifier = Modifier.fillMaxSize().background(LightBackgroundStart)) {
        Row(
            modifier = Modifier.fillMaxWidth().background(LightCardBackground).padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "←", color = LightTextPrimary, fontSize = 28.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onBackClick).padding(horizontal = 8.dp, vertical = 2.dp)
            )
            Text(
                "新的朋友", color = LightTextPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f), textAlign = TextAlign.Center
            )
            Text(
                "添加朋友", color = LightGoldPrimary, fontSize = 14.sp,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable(onClick = onAddFriendClick).padding(8.dp)
            )
        }

        if (loaded && requests.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("暂无好友申请", color = LightTextSecondary, fontSize = 14.sp)
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by request id, so they keep their identity when a reload removes
                // one.
                items(requests, key = { it.id }) { req ->
                    Row(
                        modifier = Modifier.fillMaxWidth().background(LightCardBackground).padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        AvatarImage(
                            avatarUrl = req.avatar, name = req.nickname.ifEmpty { req.username }, size = 40.dp, online = req.online,
                            bgColor = LightGoldPrimary.copy(alpha = 0.25f), textColor = LightGoldPrimary
                        )
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(req.nickname.ifEmpty { req.username }, color = LightTextPrimary, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            // The message line appears only when the request carries a message.
                            req.message?.let { Text(it, color = LightTextSecondary, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                        }
                        // loadRequests is passed as the completion lambda, so the list is
                        // re-fetched after the view model handles the accept; reject works the
                        // same way.
                        TextButton(onClick = { viewModel.acceptRequest(req.id) { loadRequests() } }) {
                            Text("同意", color = Color(0xFF07C160), fontSize = 13.sp)
                        }
                        TextButton(onClick = { viewModel.rejectRequest(req.id) { loadRequests() } }) {
                            Text("拒绝", color = Color(0xFFEF4444), fontSize = 13.sp)
                        }
                    }
                    HorizontalDivider(color = LightTextSecondary.copy(alpha = 0.08f))
                }
            }
        }
    }
}
