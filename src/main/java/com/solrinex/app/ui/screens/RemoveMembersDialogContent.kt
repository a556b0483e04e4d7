/*
 * Shows a dialog where the user ticks chat members and confirms their removal. RemoveMembersDialog
 * owns the selection as a remembered state list of user ids and passes it to the LazyListScope
 * extension, which draws one clickable row per candidate and adds or removes ids on tap. The
 * footer reads the same list, so its count and the confirm button update as rows toggle. Confirm
 * hands a copy of the ids to onRemove, while cancel or an outside tap calls onDismiss; hiding the
 * dialog is left to the caller.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.solrinex.app.model.ChatMember

@Composable
internal fun RemoveMembersDialog(
    candidates: List<ChatMember>,
    goldColor: Color,
    isDark: Boolean,
    textColor: Color,
    dimColor: Color,
    dangerColor: Color,
    onDismiss: () -> Unit,
    onRemove: (List<Int>) -> Unit
) {
    // Remembered without keys, so ticks survive recomposition while the dialog stays composed but
    // start empty each time it is composed anew.
    val selected = remember { mutableStateListOf<Int>() }

    // The title and built-in button slots are left empty, and the heading, list and action row are
    // all drawn inside the text slot so the footer sits directly under the scrolling list.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = null,
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    "移除成员",
                    color = textColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 14.dp)
                )
                HorizontalDivider(color = dimColor.copy(alpha = 0.12f))

                // Weight with fill=false lets the list shrink to its content without taking more
                // than the space left by header and footer, and heightIn caps it at 420dp, so a
                // long member list scrolls instead of pushing the buttons away.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f, fill = false)
                        .heightIn(max = 420.dp)
                ) {
                    removeMembersListContent(
                        candidates,
                        selected,
                        dimColor,
                        isDark,
                        goldColor,
                        textColor
                    )
                }

                HorizontalDivider(color = dimColor.copy(alpha = 0.12f))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        "已选 ${selected.size} 人",
                        color = textColor,
                        fontSize = 13.sp,
                        modifier = Modifier.weight(1f)
                    )
                    // Cancel only calls onDismiss; the current selection is not reported.
                    TextButton(onClick = onDismiss) { Text("取消", color = dimColor) }
                    // toList passes a separate list, so later taps on rows do not change what
                    // onRemove received.
                    TextButton(
                        onClick = { onRemove(selected.toList()) },
                        enabled = selected.isNotEmpty()
                    ) {
                        // With nothing picked the button is disabled and dim and reads 确认; with
                        // three ids picked it reads 确定(3) in the danger color.
                        Text(
                            if (selected.isEmpty()) "确认" else "确定(${selected.size})",
                            color = if (selected.isNotEmpty()) dangerColor else dimColor
                        )
                    }
                }
            }
        },
        confirmButton = {},
        dismissButton = {},
        shape = RoundedCornerShape(16.dp),
        containerColor = if (isDark) Color(0xFF1E1E1E) else Color(0xFFFFFFFF)
    )
}

/**
 * Emits one row per candidate and mutates the caller's selection list directly, the only state
 * shared with the dialog.
 */
private fun LazyListScope.removeMembersListContent(
    candidates: List<ChatMember>,
    selected: SnapshotStateList<Int>,
    dimColor: Color,
    isDark: Boolean,
    goldColor: Color,
    textColor: Color
) {
    // Rows are keyed by userId, and lazy list keys must be unique, so candidates may not contain
    // the same userId twice.
    items(candidates, key = { it.userId }) { member ->
        val isMe = member.isMe
        // Reading the state list during composition makes this row recompose whenever the
        // selection changes.
        val isSelected = member.userId in selected
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !isMe) {
                    // A tap toggles the id, removing it if present and adding it if absent, so
                    // each id appears at most once.
                    if (isSelected) selected.remove(member.userId)
                    else selected.add(member.userId)
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(20.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(
                        when {
                            // The own row is checked first and gets a faint fill with a small dot,
                            // a selected row turns gold with a check, and any other row stays
                            // transparent.
                            isMe -> dimColor.copy(alpha = 0.15f)
                            isSelected -> goldColor
                            else -> Color.Transparent
                        }
                    ),
                contentAlignment = Alignment.Center
            ) {
                if (isSelected) {
                    Icon(
                        Icons.Default.Check,
                        contentDescription = "已选择",
                        tint = if (isDark) Color(0xFF1A1A1A) else Color.White,
                        modifier = Modifier.size(13.dp)
                    )
                } else if (isMe) {
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(RoundedCornerShape(4.dp))
                            .background(dimColor.copy(alpha = 0.4f))
                    )
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            // Without a photo path the avatar is a tinted circle holding the first character of
            // fullName; an empty fullName leaves the circle blank.
            if (member.photoPath.isNotEmpty()) {
                AsyncImage(
                    model = member.photoPath,
                    contentDescription = member.fullName,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(18.dp))
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(36.dp)
                        .clip(RoundedCornerShape(18.dp))
                        .background(dimColor.copy(alpha = 0.06f)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(member.fullName.take(1), color = goldColor, fontSize = 13.sp)
                }
            }
            Spacer(modifier = Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                // The own row's name is drawn at half opacity to match its disabled checkbox.
                Text(
                    member.displayName(),
                    color = if (isMe) textColor.copy(alpha = 0.5f) else textColor,
                    fontSize = 14.sp
                )
                // The own row shows a fixed non-removable label; other rows show statusText, green
                // only when it exactly equals 在线 and dim for any other value.
                Text(
                    if (isMe) "群主（不可移除）" else member.statusText,
                    color = if (isMe) goldColor.copy(alpha = 0.6f) else (if (member.statusText == "在线") Color(
                        0xFF4CAF50
                    ) else dimColor),
                    fontSize = 11.sp
                )
            }
        }
        // Each row is followed by a faint divider inset from both edges rather than spanning the
        // full width.
        HorizontalDivider(
            color = dimColor.copy(alpha = 0.04f),
            modifier = Modifier.padding(start = 42.dp, end = 16.dp)
        )
    }
}
