package com.solrinex.app.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.ChatMember
import com.solrinex.app.ui.components.AvatarImage

/**
 * The cells of the group detail's member grid: one per member (avatar, name, 群主/管理员 tag),
 * then "+" (invite) for everyone and "−" (remove) for the owner and admins.
 */
@Composable
internal fun MemberListContent(
    ownerId: Int,
    members: List<ChatMember>,
    isAdmin: Boolean,
    groupInfo: MutableState<GroupInfoData?>,
    textColor: Color,
    goldColor: Color,
    showInviteDialog: MutableState<Boolean>,
    dimColor: Color,
    showRemoveDialog: MutableState<Boolean>,
    dangerColor: Color,
) {
    // The owner comes first, then the others in the server's order.
    val ownerFirst = members.sortedBy { if (it.id == (groupInfo.value?.ownerId ?: ownerId)) 0 else 1 }
    for (m in ownerFirst) {
        Column(modifier = Modifier.width(64.dp).padding(vertical = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            AvatarImage(m.avatar, m.nickname, 44.dp, m.online, goldColor.copy(alpha = 0.25f), goldColor)
            Text(m.fullName, color = textColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center, modifier = Modifier.padding(top = 2.dp))
            if (m.id == ownerId) Text("群主", color = goldColor, fontSize = 10.sp)
            else if (m.isGroupAdmin) Text("管理员", color = Color(0xFF3B82F6), fontSize = 10.sp)
        }
    }
    MemberActionCell("+", dimColor, showInviteDialogAction(showInviteDialog))
    if (isAdmin) MemberActionCell("−", dangerColor, showRemoveDialogAction(showRemoveDialog))
}

@Composable
private fun MemberActionCell(sign: String, color: Color, onClick: () -> Unit) {
    Column(modifier = Modifier.width(64.dp).padding(vertical = 4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp))
                .border(1.dp, color.copy(alpha = 0.5f), RoundedCornerShape(8.dp)).clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) { Text(sign, color = color, fontSize = 22.sp) }
    }
}
