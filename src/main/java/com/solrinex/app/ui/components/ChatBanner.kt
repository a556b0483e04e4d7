/*
 * Shows a card that slides down from the top whenever the view model's bannerMessage is non-null.
 * Its text comes from the view model's user and conversation lookups and from bannerPreview. A tap
 * finds the message's conversation by group id, hides the banner, then opens either that
 * conversation or the chat list. A fast leftward drag or the close button only hides it, through
 * hideBanner.
 */
package com.solrinex.app.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel

/**
 * 新消息通知横幅
 * - 有新消息时从顶部滑入
 * - 点击跳转到对应群，找不到群时打开聊天列表
 * - 左滑隐藏
 */
@Composable
fun ChatBanner(
    viewModel: ChatViewModel,
    darkMode: Boolean,
    onOpenConversation: (Int) -> Unit,
    onOpenChatList: () -> Unit
) {
    // Read once per composition, so the card's visibility and everything drawn below follow
    // whichever message the view model holds now.
    val banner = viewModel.bannerMessage

    // The slide offsets use -it, the card's own full height, so it enters from just above its
    // final position and leaves upward; it also starts at 95% scale.
    AnimatedVisibility(
        visible = banner != null,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
        enter = slideInVertically { -it } + fadeIn() + scaleIn(initialScale = 0.95f),
        exit = slideOutVertically { -it } + fadeOut()
    ) {
        // This check lets banner be used as non-null in the content below.
        if (banner != null) {
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .pointerInput(banner.id) {
                        detectHorizontalDragGestures { change, dragAmount ->
                            change.consume()
                            // dragAmount is the change in a single drag event, not the running
                            // total: one event moving 25 px left hides the banner, but five events
                            // of 10 px each never do.
                            if (dragAmount < -20) viewModel.hideBanner()
                        }
                    }
                    .clickable {
                        // The conversation is looked up at tap time. Both branches hide the banner
                        // before navigating.
                        val conversation = viewModel.conversations.find { it.id == banner.groupId }
                        if (conversation != null) {
                            viewModel.hideBanner()
                            onOpenConversation(conversation.id)
                        } else {
                            viewModel.hideBanner()
                            onOpenChatList()
                        }
                    },
                color = if (darkMode) Color(0xFF2A2A2A) else Color.White,
                tonalElevation = 0.dp,
                shadowElevation = 6.dp
            ) {
                // This is the same lookup done for display; when it finds nothing, the fallback
                // name below is shown.
                val group = viewModel.conversations.find { it.id == banner.groupId }

                Row(
                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(Color(0xFFE8AA00)))
                    Spacer(Modifier.width(10.dp))

                    // The avatar value is drawn as text, not as an image.
                    val uName = viewModel.getUserName(banner.senderId)
                    val uAvatar = viewModel.getUserAvatar(banner.senderId)
                    Text(uAvatar, fontSize = 16.sp)
                    Spacer(Modifier.width(6.dp))
                    Text(uName, fontSize = 13.sp, fontWeight = FontWeight.Medium, color = if (darkMode) Color(0xFFE0E0E0) else Color(0xFF333333))

                    Spacer(Modifier.width(8.dp))

                    // The group name has a fixed 70dp, one-line slot, so long names are cut off
                    // and don't push the preview aside.
                    Text(group?.name ?: "聊天室", fontSize = 12.sp, color = if (darkMode) Color(0xFFD4A843) else Color(0xFF8B0000), modifier = Modifier.width(70.dp), maxLines = 1)

                    // This weighted spacer and the weighted preview each take half of the leftover
                    // row width.
                    Spacer(Modifier.weight(1f))

                    Text(bannerPreview(banner), fontSize = 13.sp, color = if (darkMode) Color(0xFF999999) else Color(0xFF666666), modifier = Modifier.weight(1f), maxLines = 1)

                    Spacer(Modifier.width(6.dp))
                    // Unlike a tap on the card, this only hides the banner and opens nothing.
                    IconButton(onClick = { viewModel.hideBanner() }, modifier = Modifier.size(20.dp)) {
                        Icon(Icons.Default.Close, null, modifier = Modifier.size(14.dp), tint = if (darkMode) Color(0xFF555555) else Color(0xFFCCCCCC))
                    }
                }
            }
        }
    }
}

/**
 * 横幅预览文字
 */
private fun bannerPreview(msg: ChatMessage): String {
    // Image and voice messages get fixed labels, and every other type is treated as encrypted
    // text.
    return when (msg.type) {
        "image" -> "[图片]"
        "voice" -> "[语音]"
        else -> {
            // The content is decrypted using the message's group id. A null result shows the lock
            // fallback, and take(30) keeps at most 30 UTF-16 chars, so an emoji counts as two.
            val decrypted = ChatCrypto.decrypt(msg.content, msg.groupId)
            (decrypted ?: "🔒 无法解密").take(30)
        }
    }
}
