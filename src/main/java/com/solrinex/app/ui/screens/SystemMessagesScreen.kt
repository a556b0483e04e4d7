/*
 * Renders the system notices held by the view model as a list of cards that can each be swiped
 * left to reveal a delete action, plus a compact entry row that summarizes the latest notice.
 * SystemMessagesScreen keeps a single openSwipeId, and every SwipeToDeleteBox reports opening and
 * closing to it through onOpenChange. A card whose isOpen turns false snaps back on its own. Each
 * notice is a pair whose first value is both the key passed to deleteSystemNotice and the
 * timestamp shown by formatSysTime. The entry row uses formatSysTime for its time as well.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.viewmodel.ChatViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * 系统消息列表页
 * 文本框和时间框分开；左滑删除
 */
@Composable
fun SystemMessagesScreen(
    viewModel: ChatViewModel,
    onBack: () -> Unit,
    cardColor: Color = Color.White,
    textColor: Color = Color(0xFF111111),
    dimColor: Color = Color(0xFF666666),
    goldColor: Color = Color(0xFF1E88E5)
) {
    // This list decides whether the header offers the clear action and whether the body shows the
    // empty hint or the card list.
    val systemNotices = viewModel.systemNotices
    // Holds the id of the card whose delete button is showing, or null. It holds at most one id.
    // For example, opening card 5 and then card 7 sets it to 7, so card 5 gets isOpen false and
    // slides shut.
    var openSwipeId by remember { mutableStateOf<Long?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {
        // 顶部导航 - 固定
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF1E88E5))
                .padding(horizontal = 8.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "←",
                fontSize = 22.sp,
                color = Color.White,
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { onBack() }
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = "系统消息",
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                modifier = Modifier.weight(1f)
            )
            // The clear action appears only while there are notices, and clearing empties the
            // whole list in the view model.
            if (systemNotices.isNotEmpty()) {
                Text(
                    text = "清空",
                    fontSize = 14.sp,
                    color = Color.White,
                    modifier = Modifier
                        .clip(CircleShape)
                        .clickable { viewModel.clearSystemNotices() }
                        .padding(horizontal = 12.dp, vertical = 4.dp)
                )
            }
        }

        // With no notices, a centered hint fills the remaining space instead of the list.
        if (systemNotices.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "暂无系统消息",
                    color = dimColor,
                    fontSize = 15.sp
                )
            }
        } else {
            // A tap anywhere on the list resets openSwipeId, which closes whichever card is open.
            // The detector is keyed on Unit, so it is installed once and only writes state.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) {
                        // 点击空白处收起已打开的删除按钮
                        detectTapGestures { openSwipeId = null }
                    },
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // The index is ignored. The first value of each pair is a Long used as the id, and
                // the second value is the text shown.
                itemsIndexed(systemNotices) { _, notice ->
                    val noticeId = notice.first
                    val displayContent = notice.second

                    // onOpenChange clears the shared id only when the card that is closing is the
                    // one recorded. If card 7 is open and card 5 reports false, openSwipeId stays
                    // 7. Without this check, a late close from another card would wipe out a newer
                    // opening.
                    SwipeToDeleteBox(
                        onDelete = {
                            viewModel.deleteSystemNotice(noticeId)
                            openSwipeId = null
                        },
                        isOpen = openSwipeId == noticeId,
                        onOpenChange = { if (it) openSwipeId = noticeId else if (openSwipeId == noticeId) openSwipeId = null },
                        cardColor = cardColor,
                        dimColor = dimColor
                    ) {
                        // 内容区：文本框 + 时间框分开
                        Column(
                            modifier = Modifier
                                .padding(horizontal = 10.dp, vertical = 6.dp)
                                .fillMaxWidth()
                        ) {
                            // 文本框 - 单独放
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 10.dp)
                            ) {
                                Text(
                                    text = displayContent,
                                    fontSize = 14.sp,
                                    color = textColor
                                )
                            }

                            Spacer(Modifier.height(4.dp))

                            // 时间框 - 单独放，靠右
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(end = 8.dp),
                                contentAlignment = Alignment.CenterEnd
                            ) {
                                // The notice id is formatted as a time, so ids are treated as
                                // epoch milliseconds.
                                Text(
                                    text = formatSysTime(noticeId),
                                    fontSize = 11.sp,
                                    color = dimColor
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds a new SimpleDateFormat on each call with the pattern month-day hour:minute, in the
 * default locale and time zone. Any exception during formatting yields an empty string, so a bad
 * value leaves the time blank instead of crashing the row.
 */
internal fun formatSysTime(ts: Long): String = try {
    SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(ts))
} catch (_: Exception) { "" }

/**
 * 左滑删除包装盒
 * @param isOpen 是否已打开（由父组件控制，实现互斥只留一个）
 * @param onOpenChange 打开/关闭回调
 */
@Composable
internal fun SwipeToDeleteBox(
    onDelete: () -> Unit,
    isOpen: Boolean = false,
    onOpenChange: (Boolean) -> Unit = {},
    cardColor: Color,
    dimColor: Color = MaterialTheme.colorScheme.onSurfaceVariant,
    content: @Composable () -> Unit
) {
    // Horizontal shift of the card in pixels, kept within -deleteWidthPx to 0. Zero means closed,
    // and -deleteWidthPx means the delete area is fully exposed.
    var offsetX by remember { mutableStateOf(0f) }
    val deleteWidth = 80.dp
    // Drag amounts arrive in pixels, so the 80dp width is converted. At density 2.0 this gives
    // 160px.
    val deleteWidthPx = with(LocalDensity.current) { deleteWidth.toPx() }

    // 当其他卡片打开时，自动关闭当前卡片
    LaunchedEffect(isOpen) {
        // This runs when isOpen changes and on first composition. It resets a card that the parent
        // has closed, for example because another card opened or the list was tapped.
        if (!isOpen && offsetX != 0f) {
            offsetX = 0f
        }
    }

    // The rounded clip applies to both layers, so the red background and the sliding card share
    // the same corners. The red layer sits underneath and shows through as the card moves left.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
    ) {
        // 删除背景
        Box(
            modifier = Modifier
                .matchParentSize()
                .background(Color(0xFFE53935)),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The label sits at the right edge under the card and becomes visible once the card
            // slides left by about deleteWidth.
            Text(
                text = "删除",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .padding(end = 16.dp)
                    .clickable { onDelete() }
            )
        }

        // 卡片内容
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .offset { IntOffset(offsetX.roundToInt(), 0) }
                .background(cardColor)
                .pointerInput(Unit) {
                    // While dragging, each delta is consumed and the offset is clamped to the open
                    // range. On release, the card snaps to one of two states based on half the
                    // width. With a 160px width, releasing at -90 (past -80) snaps to -160 and
                    // reports open, while releasing at -70 snaps to 0 and reports closed. A
                    // cancelled drag always closes.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            if (offsetX < -deleteWidthPx / 2) {
                                offsetX = -deleteWidthPx
                                onOpenChange(true)
                            } else {
                                offsetX = 0f
                                onOpenChange(false)
                            }
                        },
                        onDragCancel = {
                            offsetX = 0f
                            onOpenChange(false)
                        },
                        onHorizontalDrag = { change, dragAmount ->
                            change.consume()
                            val newOffset = offsetX + dragAmount
                            offsetX = newOffset.coerceIn(-deleteWidthPx, 0f)
                        }
                    )
                }
        ) {
            // The content is drawn inside the offset box, so it slides together with the card
            // background.
            content()
        }
    }
}

/**
 * 系统消息入口行: latest notice text and time, the notice count; tap opens, long press opens the menu.
 */
@Composable
internal fun SystemMessagesEntry(
    content: String,
    time: Long,
    count: Int,
    textColor: Color,
    dimColor: Color,
    cardColor: Color,
    goldColor: Color,
    onClick: () -> Unit,
    onLongPress: () -> Unit
) {
    // Tap and long press are told apart by detectTapGestures on the whole row, which has a rounded
    // background.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(cardColor, RoundedCornerShape(12.dp))
            .pointerInput(Unit) { detectTapGestures(onTap = { onClick() }, onLongPress = { onLongPress() }) }
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("\uD83D\uDCE2", fontSize = 18.sp)
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text("系统消息", color = textColor, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            // Only the first 30 characters of the latest notice are shown, on a single line.
            Text(content.take(30), color = dimColor, fontSize = 12.sp, maxLines = 1)
        }
        Column(horizontalAlignment = Alignment.End) {
            // The time uses the same format as the notice list, so a failed format leaves this
            // blank too.
            Text(formatSysTime(time), color = dimColor, fontSize = 11.sp)
            // The count is shown as a plain number in goldColor under the time.
            Text(count.toString(), color = goldColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
    }
}
