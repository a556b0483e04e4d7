/*
 * Renders one chat message as a row with an avatar and a content bubble, and hosts the dialogs
 * that act on that message. MessageBubble reads members, countdowns and voice state from the view
 * model. It decrypts text with the group id and downloads and decrypts image bytes in a
 * LaunchedEffect. It then hands the resolved text and bitmap to MessageContent, which picks the
 * bubble layout from private, recalled and type state. Long presses and image taps set local state
 * that opens the action menu, forward picker or zoomable preview, and the top-level helpers save a
 * bitmap to the gallery or copy text or an image to the clipboard, reporting each outcome with a
 * Toast.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.ui.components.AvatarImage
import com.solrinex.app.ui.components.LinkCard
import com.solrinex.app.ui.components.extractUrl
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.ui.theme.CardBackground
import com.solrinex.app.util.ChatCrypto
import com.solrinex.app.viewmodel.ChatViewModel
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.DisposableEffect

// ── 消息气泡 ──
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(
    msg: ChatMessage,
    groupId: Int,
    viewModel: ChatViewModel,
    textColor: Color, dimColor: Color, goldColor: Color,
    darkMode: Boolean,
    showPeerAvatar: Boolean = true,
    showNickname: Boolean = false
) {
    // 头像从成员列表取，不从消息取
    val sender = if (showPeerAvatar) viewModel.members.find { it.id == msg.senderId } else null
    // Avatar comes from the member list, so it is null when peer avatars are hidden or the sender
    // is not in members, and the placeholder initial is drawn instead.
    val senderAvatar = sender?.avatar
    // A sender that is missing or hidden defaults to online.
    val senderOnline = sender?.online ?: true
    // Looked up again on every recomposition by the current chat user id; null falls back to the
    // blue initial placeholder further down.
    val myAvatar = viewModel.members.find { it.id == AuthManager.chatUserId }?.avatar

    val bubbleBg = if (darkMode) CardBackground else Color(0xFFF0F0F0)
    // Own bubbles use a green pair picked by dark mode, while peer bubbles use CardBackground in
    // dark mode and light grey otherwise.
    val myBubbleBg = Color(if (darkMode) 0xFF2E5D3A else 0xFF95EC69)
    val context = LocalContext.current
    // Keyed on msg.id so a reused bubble starts from the new message's state. Non-private, already
    // viewed and own messages start revealed, so only a peer's unviewed private message stays
    // hidden until tapped.
    var privateRevealed by remember(msg.id) { mutableStateOf(!msg.isPrivate || msg.privateViewed || msg.isMine) }
    // Countdowns live in the view model keyed by message id; a missing entry means no countdown is
    // running.
    val privateCountdown = viewModel.privateCountdowns[msg.id]
    // Built only for private messages with a running countdown, for example a value of 5 gives a
    // lock line ending in the seconds text; otherwise MessageContent shows its tap hint.
    val privateCountdownText = if (msg.isPrivate && privateCountdown != null) "🔒 ${privateCountdown} 秒后自动销毁" else null

    // Recomputed only when content, group, recall flag or reveal state changes. Recall wins over
    // type. Image and voice yield null because MessageContent draws them itself. Hidden private
    // text yields null so nothing is decrypted before reveal. A failed decrypt becomes the
    // placeholder string that copyMessage later refuses to copy.
    val displayContent = remember(msg.content, groupId, msg.recalled, privateRevealed) {
        if (msg.recalled) "⚠️ 已撤回"
        else if (msg.type == "image" || msg.type == "voice") null // 图片/音频单独处理
        else if (msg.isPrivate && !privateRevealed) null
        else ChatCrypto.decrypt(msg.content, groupId) ?: "🔒 无法解密"
    }
    // Keyed on msg.id so a bubble reused for another message drops the old bitmap; it stays null
    // until the download effect decodes one, and the image branch shows loading text meanwhile.
    var imgBitmap by remember(msg.id) { mutableStateOf<Bitmap?>(null) }
    var voiceLoading by remember(msg.id) { mutableStateOf(false) }
    var voiceDurationSec by remember { mutableStateOf<Int?>(null) }
    var mediaPlayer by remember { mutableStateOf<MediaPlayer?>(null) }
    // Playback state is held in the view model, so each bubble only compares its own id against
    // the playing id.
    val voicePlaying = viewModel.voicePlayingId == msg.id

    DisposableEffect(Unit) {
        // Releases whatever player is held in mediaPlayer when this bubble leaves composition; the
        // Unit key ties the effect to the bubble's whole lifetime.
        onDispose { mediaPlayer?.release() }
    }

    // 图片下载
    LaunchedEffect(msg.id, msg.type, privateRevealed) {
        // Skips non-images, images without a file id and bitmaps already loaded, so recomposition
        // never refetches.
        if (msg.type != "image" || msg.fileId == null || imgBitmap != null) return@LaunchedEffect
        // privateRevealed is an effect key, so a hidden private image is fetched as soon as it is
        // revealed.
        if (msg.isPrivate && !privateRevealed) return@LaunchedEffect
        try {
            // Without a chat token the effect simply ends and the loading text remains.
            val token = AuthManager.chatToken ?: return@LaunchedEffect
            // Only the download runs on the IO dispatcher; decryption and decoding resume on the
            // effect's own context.
            val raw = withContext(Dispatchers.IO) {
                viewModel.downloadImageBytes(token, msg)
            }
            // A null decrypt, bytes that BitmapFactory cannot decode, or any exception caught
            // below all leave imgBitmap null, so the bubble keeps its loading text.
            val decrypted = ChatCrypto.decryptBytes(raw, groupId)
            if (decrypted != null) {
                imgBitmap = BitmapFactory.decodeByteArray(decrypted, 0, decrypted.size)
            }
        } catch (_: Exception) {}
    }

    // 图片预览 Dialog — 支持保存/复制/缩放/拖动
    var previewImage by remember { mutableStateOf<Bitmap?>(null) }
    // 缩放状态
    var scale by remember { mutableStateOf(1f) }
    // Pan offset accumulated from gestures and applied as translation; every close path resets it
    // together with scale.
    var offset by remember { mutableStateOf(Offset.Zero) }

    // 转发/菜单状态
    var forwardMsg by remember { mutableStateOf<ChatMessage?>(null) }
    // forwardMsg keeps the chosen message while showForward toggles the picker, so dismissing only
    // hides the dialog.
    var showForward by remember { mutableStateOf(false) }
    // Holds the message whose action menu is open; null means the menu is closed.
    var showMenu by remember { mutableStateOf<ChatMessage?>(null) }
    // Copied into a local val so the non-null smart cast holds inside the dialog lambdas.
    val bmp = previewImage
    if (bmp != null) {
        // Each close path resets scale and offset so the next preview opens unzoomed and centred.
        Dialog(onDismissRequest = { previewImage = null; scale = 1f; offset = Offset.Zero }) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.95f))
                .pointerInput(bmp) {
                    // Each event multiplies scale by the incremental zoom and adds the pan, so two
                    // pinch steps of 1.5 and 1.2 leave scale at 1.8.
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale *= zoom
                        offset += pan
                    }
                }
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {
                    // 点空白处关闭
                    previewImage = null; scale = 1f; offset = Offset.Zero
                },
                contentAlignment = Alignment.Center
            ) {
                // 图片
                Image(
                    bitmap = bmp.asImageBitmap(), contentDescription = "图片预览",
                    modifier = Modifier.fillMaxSize().graphicsLayer {
                        // Scale and translation are applied in the graphics layer, so layout size
                        // stays full screen while only the drawn image moves.
                        scaleX = scale; scaleY = scale
                        translationX = offset.x; translationY = offset.y
                    }
                )
                // 顶部操作栏
                Row(modifier = Modifier.fillMaxWidth().align(Alignment.TopCenter).background(Color(0x88000000)).padding(8.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
                    // Save and copy act on the previewed bitmap and report through their own
                    // toasts.
                    PreviewAction("💾 保存", darkMode) { saveImageToGallery(context, bmp) }
                    PreviewAction("📋 复制", darkMode) { copyImageToClipboard(context, bmp) }
                    Text("✕ 关闭", color = Color.White, fontSize = 14.sp,
                        modifier = Modifier.clip(RoundedCornerShape(8.dp)).background(Color(0x66000000))
                            .clickable { previewImage = null; scale = 1f; offset = Offset.Zero }.padding(horizontal = 14.dp, vertical = 8.dp))
                }
                // 底部缩放提示
                if (scale <= 1.01f) {
                    // Shown only while the image is at about original size; the 0.01 margin
                    // absorbs float drift from pinches that return close to 1.
                    Text("双指缩放 · 单击关闭", color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp,
                        modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 24.dp))
                }
            }
        }
    }

    // 消息操作菜单
    showMenu?.let { m ->
        Dialog(onDismissRequest = { showMenu = null }) {
            Column(modifier = Modifier.clip(RoundedCornerShape(12.dp))
                .background(if (darkMode) Color(0xFF2A2A2A) else Color.White)
                .padding(vertical = 8.dp)) {
                // Recall is offered only on own messages that are not already recalled.
                if (m.isMine && !m.recalled) {
                    Text("撤回", color = textColor, fontSize = 15.sp,
                        modifier = Modifier.fillMaxWidth().clickable { viewModel.recallMessage(m); showMenu = null }.padding(horizontal = 24.dp, vertical = 14.dp))
                }
                // Copy and forward are limited to text and image types; voice and other types get
                // neither.
                if (!m.recalled && (m.type == "text" || m.type == "image")) {
                    Text("复制", color = textColor, fontSize = 15.sp,
                        modifier = Modifier.fillMaxWidth().clickable {
                            // Passes this bubble's current text and bitmap, so copying an image
                            // before it has loaded ends in copyMessage's not-loaded toast.
                            copyMessage(context, m, displayContent, imgBitmap); showMenu = null
                        }.padding(horizontal = 24.dp, vertical = 14.dp))
                }
                if (!m.recalled && (m.type == "text" || m.type == "image")) {
                    Text("转发", color = textColor, fontSize = 15.sp,
                        modifier = Modifier.fillMaxWidth().clickable {
                            // Stores the message before showing the picker and closes the menu in
                            // the same click.
                            forwardMsg = m; showForward = true; showMenu = null
                        }.padding(horizontal = 24.dp, vertical = 14.dp))
                }
                // Delete is available for any non-recalled message, including peers' messages.
                if (!m.recalled) {
                    Text("删除", color = Color(0xFFEF4444), fontSize = 15.sp,
                        modifier = Modifier.fillMaxWidth().clickable { viewModel.deleteMessage(m); showMenu = null }.padding(horizontal = 24.dp, vertical = 14.dp))
                }
                // Cancel is always present, so the menu is never empty even for recalled messages.
                Text("取消", color = dimColor, fontSize = 15.sp,
                    modifier = Modifier.fillMaxWidth().clickable { showMenu = null }.padding(horizontal = 24.dp, vertical = 14.dp))
            }
        }
    }

    // 转发选择 Dialog
    forwardMsg?.takeIf { showForward }?.let { m ->
        Dialog(onDismissRequest = { showForward = false }) {
            Column(modifier = Modifier.fillMaxWidth().heightIn(max = 480.dp).clip(RoundedCornerShape(12.dp))
                .background(if (darkMode) Color(0xFF2A2A2A) else Color.White).padding(vertical = 8.dp)) {
                Text("选择会话", color = textColor, fontSize = 16.sp, fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp))
                // Drops the conversation the message came from, so a message cannot be forwarded
                // into its own group.
                val targets = viewModel.conversations.filter { it.id != m.groupId }
                if (targets.isEmpty()) {
                    Text("暂无可转发的会话", color = dimColor, fontSize = 14.sp, modifier = Modifier.padding(20.dp))
                } else {
                    // weight with fill false lets the list shrink to its items but stop at the
                    // Column's 480dp cap, keeping the cancel row on screen.
                    LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f, fill = false)) {
                        items(targets) { conv ->
                            Text(conv.name, color = textColor,
                                modifier = Modifier.fillMaxWidth().clickable { viewModel.forwardMessage(m, conv); showForward = false }.padding(horizontal = 20.dp, vertical = 12.dp))
                        }
                    }
                }
                Text("取消", color = dimColor, fontSize = 15.sp,
                    modifier = Modifier.fillMaxWidth().clickable { showForward = false }.padding(horizontal = 24.dp, vertical = 12.dp))
            }
        }
    }

    // Reveal happens before the file and token checks, so tapping a hidden private voice message
    // marks it viewed even if playback cannot start.
    fun playVoice() {
        // 私密消息点击后变为已查看
        if (msg.isPrivate && !privateRevealed) {
            privateRevealed = true
            // The viewed report is sent only when the message is not already flagged as viewed.
            if (!msg.privateViewed) viewModel.markPrivateViewed(msg.id)
        }
        if (msg.fileId == null) return
        val token = AuthManager.chatToken ?: return
        // The view model decides between start, pause and resume and needs the group id to handle
        // the audio.
        viewModel.toggleVoicePlayback(msg, token, groupId)
    }

    // Own messages are pushed to the end, peers' messages to the start.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
        horizontalArrangement = if (msg.isMine) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        if (!msg.isMine) {
            if (showPeerAvatar && senderAvatar != null) {
                AvatarImage(senderAvatar, msg.senderName, 38.dp, senderOnline, goldColor, Color.White)
            } else {
                // 占位：显示名字首字
                Box(modifier = Modifier.size(38.dp).clip(RoundedCornerShape(8.dp)).background(goldColor.copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // Shows the first character of the sender name; an empty name draws nothing.
                    Text(msg.senderName.take(1), color = goldColor, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.width(8.dp))
            Column(modifier = Modifier.widthIn(max = 260.dp).heightIn(min = 38.dp),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.Start) {
                // Recalled messages show no nickname line.
                if (showNickname && showPeerAvatar && !msg.isMine && !msg.recalled) {
                    Text(msg.senderName, color = dimColor, fontSize = 11.sp,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.padding(bottom = 2.dp))
                }
                // Peers' bubbles pass isMine false, a red-dot flag while the voice is unplayed,
                // and the remaining seconds from the view model.
                MessageContent(
                    msg, displayContent, imgBitmap, voiceLoading,
                    voicePlaying, viewModel.voicePaused && viewModel.voiceCurrentMsgId == msg.id,
                    { playVoice() },
                    bubbleBg, myBubbleBg, textColor, darkMode, false,
                    privateRevealed, privateCountdownText,
                    {
                        privateRevealed = true
                        // Revealing a peer's private message reports it as viewed only once per
                        // message.
                        if (msg.isPrivate && !msg.privateViewed) viewModel.markPrivateViewed(msg.id)
                    },
                    { previewImage = imgBitmap },
                    { showMenu = msg },
                    !msg.isMine && !viewModel.isVoicePlayed(msg.id),
                    if (!msg.isMine) viewModel.getVoiceRemainSec(msg.id) else -1
                )
            }
        } else {
            Column(modifier = Modifier.widthIn(max = 260.dp).heightIn(min = 38.dp),
                verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.End) {
                // Own bubbles keep the defaults for the red dot and remaining seconds, so neither
                // is shown, and the reveal callback only flips local state.
                MessageContent(
                    msg, displayContent, imgBitmap, voiceLoading,
                    voicePlaying, viewModel.voicePaused && viewModel.voiceCurrentMsgId == msg.id,
                    { playVoice() },
                    bubbleBg, myBubbleBg, textColor, darkMode, true,
                    privateRevealed, privateCountdownText,
                    { privateRevealed = true },
                    { previewImage = imgBitmap },
                    { showMenu = msg }
                )
            }
            Spacer(Modifier.width(8.dp))
            // 自己的头像（从成员列表取）
            if (myAvatar != null) {
                // Own avatar is always drawn as online with a blue accent.
                AvatarImage(myAvatar, msg.senderName, 38.dp, true, Color(0xFF3B82F6), Color.White)
            } else {
                Box(modifier = Modifier.size(38.dp).clip(RoundedCornerShape(8.dp)).background(Color(0xFF3B82F6).copy(alpha = 0.2f)),
                    contentAlignment = Alignment.Center
                ) {
                    // An empty sender name falls back to a one-character placeholder.
                    Text(msg.senderName.take(1).ifEmpty { "我" }, color = Color(0xFF3B82F6), fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * The order of the when branches sets precedence: a hidden private message is drawn locked even if
 * recalled, then recall, then image, voice, call_record (which draws nothing) and finally text
 * with optional link card. The viewed mark below is added after whichever branch ran.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageContent(
    msg: ChatMessage, displayText: String?, imageBitmap: Bitmap?,
    voiceLoading: Boolean, playing: Boolean, voicePaused: Boolean = false,
    onPlayVoice: () -> Unit,
    bubbleBg: Color, myBubbleBg: Color, textColor: Color, darkMode: Boolean,
    isMine: Boolean, privateRevealed: Boolean = true, countdownText: String? = null,
    onReveal: () -> Unit = {},
    onImageClick: (() -> Unit)? = null, onLongPress: () -> Unit, showVoiceDot: Boolean = false, voiceRemainSec: Int = -1
) {
    // Private messages use a fixed blue pair in both modes regardless of sender.
    val bg = if (msg.isPrivate) {
        if (!darkMode) Color(0xFFD6E4FF) else Color(0xFF1E3A5F)
    } else if (isMine) myBubbleBg else bubbleBg
    // White text is forced only for own bubbles in dark mode; everything else non-private uses
    // textColor.
    val fg = if (msg.isPrivate) {
        if (darkMode) Color(0xFFBFDBFE) else Color(0xFF1E40AF)
    } else if (isMine && darkMode) Color.White else textColor

    when {
        // 私密消息内容处理
        msg.isPrivate && !privateRevealed -> {
            // The whole locked card is the tap target and calls onReveal.
            Column(modifier = Modifier.clip(RoundedCornerShape(12.dp))
                .background(if (darkMode) Color(0xFF1E3A5F) else Color(0xFFD6E4FF))
                .clickable { onReveal() }.padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text("🔒 私密讯息", color = Color(0xFF3B82F6), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // While a countdown exists it replaces the tap hint.
                if (countdownText != null) {
                    Text(countdownText, color = Color(0xFF1E40AF), fontSize = 10.sp)
                } else {
                    Text("点击查看 · 查看后自动销毁", color = textColor.copy(alpha = 0.6f), fontSize = 10.sp)
                }
            }
        }
        msg.recalled -> {
            Text("⚠️ 已撤回", color = textColor.copy(alpha = 0.5f), fontSize = 13.sp,
                modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(bg.copy(alpha = 0.5f))
                    .padding(horizontal = 12.dp, vertical = 9.dp))
        }
        msg.type == "image" -> {
            // Tapping opens the preview and a long press opens the action menu; before the bitmap
            // arrives the loading text has neither.
            if (imageBitmap != null) {
                Image(bitmap = imageBitmap.asImageBitmap(), contentDescription = "图片",
                    modifier = Modifier.size(180.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .combinedClickable(onClick = { onImageClick?.invoke() }, onLongClick = onLongPress)
                )
            } else {
                Text(if (msg.isPrivate) "🔒 [图片] 加载中..." else "[图片] 加载中...", color = fg, fontSize = 13.sp,
                    modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(bg).padding(horizontal = 12.dp, vertical = 9.dp))
            }
        }
        msg.type == "voice" -> {
            Row(modifier = Modifier.clip(RoundedCornerShape(12.dp)).background(bg)
                .clickable(onClick = onPlayVoice)
                .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically
            ) {
                // Private voice shows a lock instead of the play or pause glyph, even while
                // playing.
                Text(if (msg.isPrivate) "🔒" else if (playing) "⏸" else "▶", color = fg, fontSize = 18.sp)
                Spacer(Modifier.width(8.dp))
                // voiceLoading replaces the duration text; msg.duration is shown as given,
                // followed by a seconds mark.
                Text(if (voiceLoading) "加载中..." else "${msg.duration}″", color = fg, fontSize = 14.sp)
                if (showVoiceDot) {
                    Spacer(Modifier.width(6.dp))
                    // RoundedCornerShape(50) means 50 percent, so the 8dp box is drawn as a
                    // circle.
                    Box(modifier = Modifier.size(8.dp).clip(RoundedCornerShape(50)).background(Color(0xFFFF3B30)))
                }
                // 非自己的语音显示剩余播放秒数
                if (!isMine && voiceRemainSec > 0) {
                    // Shown only for peers' messages with a positive remainder; the default of -1
                    // hides it.
                    Spacer(Modifier.width(6.dp))
                    Text("剩 ${voiceRemainSec}s", color = fg.copy(alpha = 0.5f), fontSize = 10.sp)
                }
            }
        }
        msg.type == "call_record" -> {
            // 通话记录不在此显示
        }
        else -> {
            // 如果文本包含 URL，显示正文气泡（纯链接时截断去掉）+ 链接卡片
            val url = displayText?.let { extractUrl(it) }
            // Null text becomes empty so the comparison below works; a URL can only be found in
            // non-null text.
            val textContent = displayText ?: ""
            // The text bubble appears only when there is more than the bare link after trimming,
            // so a message made only of a link with surrounding spaces shows the card alone.
            if (url != null && textContent.trim() != url.trim()) {
                // 正文不是纯链接，显示文本气泡
                Box(modifier = Modifier.clip(RoundedCornerShape(12.dp))
                    .background(bg)
                    .combinedClickable(onClick = {}, onLongClick = onLongPress)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Text("${if (msg.isPrivate) "🔒 " else ""}${textContent}", color = fg, fontSize = 15.sp)
                }
            }
            if (url != null) {
                // LinkCard receives the whole text, not just the extracted URL, and is given no
                // long-press handler here.
                LinkCard(textContent, bg, textColor, textColor.copy(alpha = 0.6f), msg.isPrivate)
            } else {
                // The empty onClick is there because combinedClickable requires one; only the long
                // press does anything.
                Box(modifier = Modifier.clip(RoundedCornerShape(12.dp))
                    .background(bg)
                    .combinedClickable(onClick = {}, onLongClick = onLongPress)
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // Also covers null text, which shows as an empty bubble.
                    Text("${if (msg.isPrivate) "🔒 " else ""}${displayText ?: ""}", color = fg, fontSize = 15.sp)
                }
            }
        }
    }
    // 私密消息已查看标记
    if (msg.isPrivate && msg.privateViewed && isMine) {
        // Only the sender sees the viewed mark, once privateViewed is set.
        Text("✓ 已查看", color = Color(0xFF3B82F6), fontSize = 10.sp,
            modifier = Modifier.padding(top = 2.dp))
    }
}

// ── 图片预览操作按钮 ──
@Composable
fun PreviewAction(label: String, darkMode: Boolean, onClick: () -> Unit) {
    // Dark mode uses a slightly more transparent backdrop; the clickable area includes the
    // padding.
    Text(label, color = Color.White, fontSize = 14.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(if (darkMode) Color(0x55000000) else Color(0x66000000))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp))
}

// ── 保存图片到相册 ──
fun saveImageToGallery(context: Context, bmp: Bitmap) {
    // On Q and later the image goes through MediaStore with IS_PENDING set while writing and
    // cleared afterwards, so other apps see it only once complete. Earlier versions write directly
    // into a Pictures subfolder. Any exception becomes a failure toast carrying its message.
    try {
        // A millisecond timestamp gives each save its own filename.
        val filename = "cailliao_${System.currentTimeMillis()}.jpg"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = android.content.ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                // RELATIVE_PATH places the file in a Pictures subfolder with the same name the
                // pre-Q branch creates.
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/彩聊")
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val resolver = context.contentResolver
            // insert returns null when the row cannot be created, which the else branch reports as
            // failure.
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (uri != null) {
                // JPEG at quality 95; use closes the stream before the pending flag is cleared.
                resolver.openOutputStream(uri)?.use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                // Clearing the values first means the update changes only IS_PENDING.
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                resolver.update(uri, values, null, null)
                Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
            }
        } else {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            // mkdirs runs only when the folder is missing.
            val colDir = java.io.File(dir, "彩聊"); if (!colDir.exists()) colDir.mkdirs()
            val file = java.io.File(colDir, filename)
            java.io.FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "保存失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}

// ── 复制消息（文字/图片）──
fun copyMessage(context: Context, msg: ChatMessage, displayText: String?, bmp: Bitmap?) {
    try {
        // Images go through the cache-file URI path; every other type copies displayText as plain
        // text.
        if (msg.type == "image") {
            // 复制图片到剪贴板（先保存到缓存文件，再用 ContentProvider URI）
            if (bmp == null) { Toast.makeText(context, "图片尚未加载完成", Toast.LENGTH_SHORT).show(); return }
            copyImageToClipboard(context, bmp)
        } else {
            // 复制文字
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Blank text and the recalled and cannot-decrypt placeholders set by MessageBubble
            // count as nothing to copy, so a message that failed to decrypt shows the
            // empty-content toast instead.
            val text = displayText?.takeIf { it.isNotBlank() && it != "⚠️ 已撤回" && it != "🔒 无法解密" } ?: ""
            if (text.isEmpty()) { Toast.makeText(context, "没有可复制的内容", Toast.LENGTH_SHORT).show(); return }
            // The label only describes the clip; the pasted value is the text.
            cm.setPrimaryClip(ClipData.newPlainText("彩聊消息", text))
            Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        Toast.makeText(context, "复制失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}

// ── 复制图片到剪贴板（通过 ContentProvider URI）──
fun copyImageToClipboard(context: Context, bmp: Bitmap) {
    try {
        val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The bitmap is written to a cache file first because the clip holds a content URI, not
        // image bytes.
        val uri = saveImageToCacheUri(context, bmp)
        // newUri uses the resolver to look up the URI's MIME type for the clip description.
        val clip = ClipData.newUri(context.contentResolver, "彩聊图片", uri)
        cm.setPrimaryClip(clip)
        Toast.makeText(context, "已复制图片", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        Toast.makeText(context, "复制失败: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}

// ── 保存图片到缓存目录并返回 ContentProvider URI ──
@Throws(FileNotFoundException::class)
fun saveImageToCacheUri(context: Context, bmp: Bitmap): Uri {
    // Each copy writes a new timestamped file into cacheDir.
    val file = java.io.File(context.cacheDir, "clip_${System.currentTimeMillis()}.jpg")
    java.io.FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) }
    // getUriForFile works only if a FileProvider with this authority is configured to cover
    // cacheDir; otherwise it throws IllegalArgumentException, which copyImageToClipboard's catch
    // turns into a failure toast.
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
}
