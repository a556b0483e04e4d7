/*
 * Renders one row of a chat room's lazy list from a precomputed list of entries. Each entry's
 * Triple is checked in a fixed order: first a label text, then a notice text that opens join
 * requests when tapped, then a message. A message may get a time header above its bubble and
 * always gets a spacer below it. An entry whose three parts are all null draws nothing.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.viewmodel.ChatViewModel

import kotlin.collections.getOrNull
import kotlin.Pair
import kotlin.Triple

/**
 * Holds everything a row needs; invoke takes the row position from the lazy list and uses it
 * directly as an index into items.
 */
class ChatRoomScreenItemContent(
    private val items: List<Pair<String, Triple<String?, String?, ChatMessage?>>>,
    private val dimColor: Color,
    private val messages: List<ChatMessage>,
    private val groupId: Int,
    private val viewModel: ChatViewModel,
    private val textColor: Color,
    private val goldColor: Color,
    private val darkMode: Boolean,
    private val isPrivate: Boolean,
    private val onOpenJoinRequests: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Only the Triple is read here; the Pair's String first component plays no part in
        // rendering.
        val item = items[index].second
        val msg = item.third
        // An entry is either a plain label line, a clickable notice line, or a chat message.
        when {
            // This case is checked first, so an entry that carries both texts shows only the
            // label.
            item.first != null -> {
                Text(
                    text = item.first!!,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp),
                    color = dimColor,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
            // Tapping this notice calls onOpenJoinRequests; if the entry also holds a message,
            // that message is not drawn.
            item.second != null -> {
                Text(
                    item.second!!,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 4.dp).clickable { onOpenJoinRequests() },
                    color = Color(0xFF1E88E5),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
            }
            msg != null -> {
                // The latest message entry before this one in items; none for the first message, so
                // it always shows its time.
                val prevMsgForTime = items.subList(0, index).lastOrNull { it.second.third != null }?.second?.third
                // Example: for items [msgA, label, msgB] at index 2, the label is skipped and
                // msgB's time is compared with msgA's. The backward scan covers every earlier
                // entry each time a row is drawn.
                val showTime = if (prevMsgForTime == null) true else shouldShowTime(prevMsgForTime.time, msg.time)
                if (showTime) {
                    Text(
                        text = formatTime(msg.time),
                        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                        color = dimColor,
                        fontSize = 11.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // The ninth argument is the negation of isPrivate, so it is true for non-private
                // chats. The last argument reads showGroupNickname through collectAsState, so this
                // row recomposes whenever that flow emits.
                MessageBubble(
                    msg,
                    groupId,
                    viewModel,
                    textColor,
                    dimColor,
                    goldColor,
                    darkMode,
                    !isPrivate,
                    viewModel.showGroupNickname.collectAsState().value
                )
                // A fixed gap follows every message bubble, whether or not a time header was
                // shown.
                Spacer(modifier = Modifier.height(14.dp))
            }
        }
    }
}
