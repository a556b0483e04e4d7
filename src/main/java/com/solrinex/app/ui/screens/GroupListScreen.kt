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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.ChatGroup
import com.solrinex.app.model.ChatMessagePreview
import com.solrinex.app.ui.theme.LightBackgroundStart
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel

@Composable
fun GroupListScreen(
    viewModel: ChatViewModel,
    onBack: () -> Unit,
    onOpenGroup: (ChatGroup) -> Unit,
    cardColor: Color = MaterialTheme.colorScheme.surface,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    goldColor: Color = MaterialTheme.colorScheme.primary,
) {
    LaunchedEffect(Unit) {
        viewModel.refreshGroups()
    }

    val groups = viewModel.groups

    Column(modifier = Modifier.fillMaxSize().background(LightBackgroundStart)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardColor)
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "‹",
                color = textColor,
                fontSize = 28.sp,
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .clickable(onClick = onBack)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            )
            Text(
                "群聊",
                color = textColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(36.dp))
        }

        if (groups.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "暂无群聊",
                    color = dimColor,
                    fontSize = 14.sp
                )
            }
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                items(
                    groups.filter { !it.isPrivate },
                    key = { it.id }
                ) { group ->
                    GroupRow(
                        group = group,
                        cardColor = cardColor,
                        textColor = textColor,
                        dimColor = dimColor,
                        goldColor = goldColor,
                        onClick = { onOpenGroup(group) }
                    )
                }
            }
        }
    }
}

@Composable
private fun GroupRow(
    group: ChatGroup,
    cardColor: Color = MaterialTheme.colorScheme.surface,
    textColor: Color = MaterialTheme.colorScheme.onSurface,
    dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    goldColor: Color = MaterialTheme.colorScheme.primary,
    onClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(CircleShape)
                .background(Color(0xFF07C160)),
            contentAlignment = Alignment.Center
        ) {
            Text("👥", fontSize = 20.sp)
        }

        Spacer(Modifier.width(12.dp))

        Column(modifier = Modifier.weight(1f)) {
            Text(
                group.name,
                color = textColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (group.lastMsg != null) {
                Text(
                    "${group.lastMsg.senderName}: ${groupPreview(group.lastMsg, group.id)}",
                    color = dimColor,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        if (group.unread > 0) {
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color(0xFFFF4444))
                    .padding(horizontal = 6.dp, vertical = 1.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    if (group.unread > 9) "9+" else "${group.unread}",
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Text("›", color = dimColor, fontSize = 18.sp)
    }
}

private fun groupPreview(last: ChatMessagePreview, groupId: Int): String = when {
    last.recalled -> "撤回了一条消息"
    last.isPrivate -> "🔒 私密讯息"
    last.type == "image" -> "[图片]"
    last.type == "voice" -> "[语音]"
    else -> ChatCrypto.decrypt(last.content, groupId) ?: "🔒 无法解密"
}
