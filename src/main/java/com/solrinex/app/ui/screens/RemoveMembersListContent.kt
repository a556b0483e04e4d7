/*
 * Builds the lazy-list body of a member-removal picker: each candidate becomes a tappable row
 * whose checked state comes from a shared SnapshotStateList of member ids. The submit action and
 * submit label read that same list, so a selection made here drives both. Tapping a row hands the
 * row's current selection state, the list and the member to ToggleMemberAction. An empty candidate
 * list falls back to a single placeholder item.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.ChatMember
import com.solrinex.app.ui.components.AvatarImage

/**
 * Implements the LazyListScope builder function type, so an instance can be passed directly as
 * list content.
 */
private class RemoveMembersListContent(
    private val candidates: List<ChatMember>,
    private val selected: SnapshotStateList<Int>,
    private val dimColor: Color,
    private val isDark: Boolean,
    private val goldColor: Color,
    private val textColor: Color,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Rows are keyed by member id, so ids must be unique across candidates, because Compose
        // rejects duplicate keys within one list.
        lazyListScope.items(candidates, key = { it.id }) { member ->
            val isSelected = selected.contains(member.id)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = remember(isSelected, member) { ToggleMemberAction(isSelected, selected, member) })
                    .background(if (isSelected) Color(0xFF07C160).copy(alpha = 0.1f) else Color.Transparent)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(
                            if (isSelected) Color(0xFF07C160)
                            else if (isDark) Color.White.copy(alpha = 0.9f) else Color.Black.copy(alpha = 0.9f)
                        )
                        .border(1.dp, if (isSelected) Color(0xFF07C160) else dimColor, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    if (isSelected) Text("✓", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(modifier = Modifier.width(12.dp))
                AvatarImage(member.avatar, member.nickname, 38.dp, member.online, goldColor.copy(alpha = 0.25f), goldColor)
                Spacer(modifier = Modifier.width(10.dp))
                // The weight gives the name all remaining width, and the ellipsis keeps a long
                // name from pushing the admin badge off the row.
                Text(
                    member.nickname, modifier = Modifier.weight(1f),
                    color = textColor, fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // This is an exact string match on "admin", so any other role value shows no
                // badge.
                if (member.role == "admin") {
                    Text("管理员", color = Color(0xFF3B82F6), fontSize = 11.sp)
                }
            }
            HorizontalDivider(modifier = Modifier.padding(horizontal = 16.dp), color = dimColor.copy(alpha = 0.08f))
        }
        // items adds nothing for an empty list, so this item is then the list's only entry.
        if (candidates.isEmpty()) {
            lazyListScope.item(content = EmptyCandidatesContent(dimColor))
        }
    }
}
