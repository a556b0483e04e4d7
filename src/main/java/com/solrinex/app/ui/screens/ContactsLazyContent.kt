/*
 * Builds the contacts list as content for a LazyListScope: fixed rows for friend requests and
 * groups come first, then, only when friends exist, a count header and one row per friend. Clicks
 * go to the callbacks passed in, and a long press writes the pressed friend into the shared
 * deleteTargetState for the caller to act on.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.Friend

/**
 * Implements (LazyListScope) -> Unit, so an instance can be passed directly as a LazyColumn
 * content lambda.
 */
internal class ContactsLazyContent(
    private val friends: List<Friend>,
    private val pendingCount: Int,
    private val cardColor: Color,
    private val textColor: Color,
    private val dimColor: Color,
    private val onOpenFriendRequests: () -> Unit,
    private val onOpenGroups: () -> Unit,
    private val goldColor: Color,
    private val onOpenFriendDetail: (Friend) -> Unit,
    private val deleteTargetState: MutableState<Friend?>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            // The badge shows pendingCount on the friend-requests row.
            ContactRow(
                icon = "👋",
                iconBg = Color(0xFFFF9500),
                title = "新的朋友",
                badge = pendingCount,
                cardColor = cardColor,
                textColor = textColor,
                dimColor = dimColor,
                onClick = onOpenFriendRequests
            )
        }

        lazyColumn.item {
            ContactRow(
                icon = "👥",
                iconBg = Color(0xFF07C160),
                title = "群聊",
                cardColor = cardColor,
                textColor = textColor,
                dimColor = dimColor,
                onClick = onOpenGroups
            )
        }

        // With an empty list, neither the header nor any friend row is emitted.
        if (friends.isNotEmpty()) {
            lazyColumn.item {
                Text(
                    "好友 (${friends.size})",
                    color = dimColor,
                    fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            // Rows are keyed by id, so ids must be unique within friends, because LazyColumn
            // throws on duplicate keys.
            lazyColumn.items(friends, key = { it.id }) { friend ->
                FriendRow(
                    friend = friend,
                    cardColor = cardColor,
                    textColor = textColor,
                    dimColor = dimColor,
                    goldColor = goldColor,
                    onClick = {
                        onOpenFriendDetail(friend)
                    },
                    onLongPress = { deleteTargetState.value = friend }
                )
            }
        }
    }
}
