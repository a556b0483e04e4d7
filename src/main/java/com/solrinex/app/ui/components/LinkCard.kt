/*
 * Turns the first http or https link found in a message text into a tappable card, or renders
 * nothing when the text has no link. Links to audio or video files get a compact media card that
 * opens ExoInlinePlayer in a full-width dialog. Web-video links are resolved in the background
 * through VideoResolveClient, and any other link shows a plain card. The composable keeps its
 * state in four values (`resolving`, `resolved`, `showPlayer`, `showWebView`), which
 * onWebVideoClick changes through setter lambdas, and the dialogs at the end of LinkCard read the
 * two `show` flags. A long press on any card copies the link.
 */
package com.solrinex.app.ui.components

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.solrinex.app.util.VideoResolveClient

private val URL_REGEX = Regex("""(https?://[^\s"'<>（）()【】\[\]{}，。；：！？、]+)""", RegexOption.IGNORE_CASE)

// 音视频文件扩展名（ExoPlayer 可直接播放）
private val MEDIA_EXTS = listOf("mp4", "mov", "m4v", "avi", "mkv", "flv", "wmv", "webm", "3gp", "ts", "m3u8",
    "mp3", "m4a", "aac", "wav", "flac", "ogg", "amr", "wma", "opus")

/**
 * Only the first match is returned, and null means LinkCard emits no card at all.
 */
fun extractUrl(text: String): String? = URL_REGEX.find(text)?.groupValues?.get(1)

/**
 * Falls back to the whole URL both when parsing throws and when the parsed URI has no host, so the
 * label is never empty for a non-empty URL.
 */
fun urlDomain(url: String): String = try {
    val u = java.net.URI(url)
    u.host ?: url
} catch (e: Exception) { url }

/** 判断 URL 是否为音视频文件（ExoPlayer 可直接播放，无需 resolve） */
fun isPlayableMedia(url: String): Boolean {
    // Uses the URI path so a domain dot is never read as an extension; if parsing fails, the raw
    // URL is used and its query is cut off on the next line.
    val lower = try { java.net.URI(url).path } catch (e: Exception) { url }
    val p = lower.substringBefore('?')
    // The extension is whatever follows the last dot, compared case-insensitively: "/v/clip.MP4"
    // gives "mp4" and returns true, while "/a.b/clip" gives "b/clip" and returns false.
    val i = p.lastIndexOf('.'); if (i < 0) return false
    val ext = p.substring(i + 1).lowercase()
    return MEDIA_EXTS.contains(ext)
}

/** 判断 URL 是视频文件 */
fun isVideoUrl(url: String): Boolean {
    // Same extension rule as isPlayableMedia but checks only the video subset; MediaCard uses it
    // to choose between the video and audio label and icon.
    val lower = try { java.net.URI(url).path } catch (e: Exception) { url }
    val p = lower.substringBefore('?')
    val i = p.lastIndexOf('.'); if (i < 0) return false
    val ext = p.substring(i + 1).lowercase()
    return ext in listOf("mp4", "mov", "m4v", "avi", "mkv", "flv", "wmv", "webm", "3gp", "ts", "m3u8")
}

@Composable
fun LinkCard(
    text: String,
    bubbleColor: Color,
    textColor: Color,
    dimColor: Color,
    isPrivate: Boolean = false,
    onResolvedChanged: (Boolean) -> Unit = {}
) {
    val url = extractUrl(text) ?: return
    val domain = urlDomain(url)
    val context = LocalContext.current
    var showPlayer by remember { mutableStateOf(false) }
    var showWebView by remember { mutableStateOf(false) }
    // Keyed on `url`, so a different link starts with no result and not resolving; the two dialog
    // flags are not keyed and survive a URL change.
    var resolved by remember(url) { mutableStateOf<ResolvedVideo?>(null) }
    var resolving by remember(url) { mutableStateOf(false) }
    val isWebVideo = VideoResolveClient.isWebVideoUrl(url)
    val isLive = VideoResolveClient.isLiveUrl(url)

    // 通知调用方当前是否已有解析结果
    LaunchedEffect(resolved) { onResolvedChanged(resolved != null) }

    // 自动解析网页视频链接
    LaunchedEffect(url) {
        // Background resolution runs only for web-video links. Setting `resolving` first also
        // makes a tap during resolution return early in onWebVideoClick.
        if (isWebVideo && resolved == null && !resolving) {
            resolving = true
            VideoResolveClient.resolve(url) { ok, directUrl, title, thumbnail, _ ->
                resolving = false
                // Success needs both `ok` and a non-blank direct URL; anything else leaves
                // `resolved` null, so the plain link card stays.
                if (ok && !directUrl.isNullOrBlank()) {
                    resolved = ResolvedVideo(directUrl, thumbnail, title)
                } else {
                    resolved = null
                }
            }
        }
    }

    // 音视频文件：直接 ExoPlayer 播放，无需 resolve
    if (isPlayableMedia(url)) {
        // The media card's tap only raises `showPlayer`, and this branch plays the original URL
        // with no resolution step.
        MediaCard(url, domain, bubbleColor, dimColor, isPrivate) { showPlayer = true }
        if (showPlayer) {
            Dialog(onDismissRequest = { showPlayer = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                ExoInlinePlayer(url, domain) { showPlayer = false }
            }
        }
        // Returning here means the shared player and web-view dialogs below are never composed for
        // media-file links.
        return
    }

    // 网页视频：解析成功后显示缩略图 + 视频卡片
    val video = resolved
    // The thumbnail layout needs a resolved result with a non-blank thumbnail; a result without
    // one falls through to the plain card, which then reads "已解析 · 点击播放".
    if (video != null && !video.thumbnail.isNullOrBlank()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(bubbleColor.copy(alpha = 0.7f))
                .combinedClickable(
                    onClick = {
                        val isPlayable = VideoResolveClient.isNativePlayableUrl(video.directUrl)
                        if (isPlayable || VideoResolveClient.isStreamUrl(video.directUrl)) {
                            // For natively playable or stream direct URLs, live links are always
                            // resolved again on tap; a playable link containing "expires=" is also
                            // re-resolved to get a fresh address, and other playable links open
                            // the player with the stored URL.
                            if (isLive) {
                                onWebVideoClick(url, resolving, { resolving = it }, { resolved = it }, { showWebView = it }, { showPlayer = it })
                            } else if (isPlayable) {
                                if (video.directUrl.contains("expires=")) {
                                    onWebVideoClick(url, resolving, { resolving = it }, { resolved = it }, { showWebView = it }, { showPlayer = it })
                                } else {
                                    showPlayer = true
                                }
                            } else {
                                // Stream-only direct URLs for non-live links, and direct URLs that
                                // are neither playable nor streams, open the original page in the
                                // web view.
                                showWebView = true
                            }
                        } else {
                            showWebView = true
                        }
                    },
                    onLongClick = { copyLink(context, url) }
                )
        ) {
            // 缩略图 + 播放按钮
            Box(
                modifier = Modifier.fillMaxWidth().height(160.dp)
                    .clip(RoundedCornerShape(topStart = 10.dp, topEnd = 10.dp))
                    .background(Color(0xFFE8E8E8)),
                contentAlignment = Alignment.Center
            ) {
                // The thumbnail is cropped to fill the 160dp box, and the translucent round play
                // badge is drawn over it.
                RemoteImage(url = video.thumbnail, modifier = Modifier.matchParentSize(), contentScale = ContentScale.Crop)
                Box(
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(22.dp)).background(Color(0x66000000)),
                    contentAlignment = Alignment.Center
                ) {
                    Text("▶", color = Color.White, fontSize = 22.sp)
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    // Without a resolved title, the heading becomes the domain followed by the
                    // video suffix.
                    Text(
                        video.title ?: (domain + " · 视频"),
                        color = if (isPrivate) Color(0xFF3B82F6) else Color(0xFF07C160),
                        fontSize = 14.sp, fontWeight = FontWeight.Bold,
                        maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        domain + if (isLive) " · 直播" else " · 视频",
                        color = dimColor, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text("▶", color = dimColor, fontSize = 18.sp)
            }
        }
    } else {
        // 普通链接 / 网页视频解析中或失败
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(bubbleColor.copy(alpha = 0.7f))
                .combinedClickable(
                    onClick = {
                        when {
                            // 网页视频：点击解析
                            isWebVideo -> onWebVideoClick(url, resolving, { resolving = it }, { resolved = it }, { showWebView = it }, { showPlayer = it })
                            else -> showWebView = true
                        }
                    },
                    onLongClick = { copyLink(context, url) }
                )
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Spacer(Modifier.width(4.dp).height(36.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(if (isPrivate) Color(0xFF3B82F6) else Color(0xFF07C160)))
            Spacer(Modifier.width(10.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    domain + if (isWebVideo) " · 视频" else "",
                    color = if (isPrivate) Color(0xFF3B82F6) else Color(0xFF07C160),
                    fontSize = 14.sp, fontWeight = FontWeight.Bold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis
                )
                Spacer(Modifier.height(3.dp))
                // Status text priority is resolving, then resolved, then the URL; a 60-character
                // URL shows its first 44 characters plus "…".
                Text(
                    if (resolving) "正在解析视频地址..."
                    else if (video != null) "已解析 · 点击播放"
                    else if (url.length > 44) url.take(44) + "…" else url,
                    color = dimColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                )
            }
            Spacer(Modifier.width(8.dp))
            Text("↗", color = dimColor, fontSize = 16.sp)
        }
    }

    if (showPlayer) {
        // Plays the resolved direct URL when there is one, or else the original link. When that
        // URL is not natively playable, no dialog is composed even though `showPlayer` is true.
        val directUrl = video?.directUrl ?: url
        if (VideoResolveClient.isNativePlayableUrl(directUrl)) {
            Dialog(onDismissRequest = { showPlayer = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
                ExoInlinePlayer(directUrl, resolved?.title ?: domain, url) { showPlayer = false }
            }
        }
    }
    if (showWebView) {
        Dialog(onDismissRequest = { showWebView = false }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // The web view always loads the original page URL, never the resolved direct link, and
            // receives `isLive`.
            InlineWebView(url, { showWebView = false }, isLive)
        }
    }
}

/**
 * Puts the URL on the clipboard as plain text and shows a short toast; MediaCard repeats the same
 * steps inline for its long press.
 */
private fun copyLink(context: Context, url: String) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("链接", url))
    Toast.makeText(context, "已复制链接", Toast.LENGTH_SHORT).show()
}

/** 点击网页视频链接时：解析为直链，解析失败再回退 WebView */
private fun onWebVideoClick(
    url: String,
    resolving: Boolean,
    setResolving: (Boolean) -> Unit,
    setResolved: (ResolvedVideo?) -> Unit,
    setWebView: (Boolean) -> Unit,
    setPlayer: (Boolean) -> Unit
) {
    // Ignores taps while a resolution is running, so repeated taps never start overlapping
    // requests.
    if (resolving) return
    setResolving(true)
    // Clearing the old result first drops the card back to the plain layout, which shows the
    // resolving text until the callback runs.
    setResolved(null)
    VideoResolveClient.resolve(url) { ok, directUrl, title, thumbnail, _ ->
        setResolving(false)
        // On success the new result is stored, then the player opens for natively playable URLs
        // and the web view opens for all others.
        if (ok && !directUrl.isNullOrBlank()) {
            setResolved(ResolvedVideo(directUrl, thumbnail, title))
            // 可原生播放则直接播放，否则交给 WebView
            if (VideoResolveClient.isNativePlayableUrl(directUrl)) setPlayer(true) else setWebView(true)
        } else {
            // 解析失败：回退 WebView
            if (!thumbnail.isNullOrBlank()) {
                // Both failure branches end the same way: `resolved` is null, because it was
                // cleared before the request, and the web view opens on the original page.
                setWebView(true)
            } else {
                setResolved(null)
                setWebView(true)
            }
        }
    }
}

@Composable
private fun MediaCard(
    url: String, domain: String, bubbleColor: Color, dimColor: Color,
    isPrivate: Boolean, onPlay: () -> Unit
) {
    // Audio and video files use the same card and the same player; only the label and the icon
    // glyph differ.
    val videoUrl = isVideoUrl(url)
    val label = if (videoUrl) "视频" else "音频"
    val context = LocalContext.current

    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(bubbleColor.copy(alpha = 0.7f))
            .combinedClickable(
                onClick = onPlay,
                onLongClick = {
                    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("链接", url))
                    Toast.makeText(context, "已复制链接", Toast.LENGTH_SHORT).show()
                }
            )
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The narrow accent bar and the icon circle take their colour from `isPrivate`, the same
        // rule the link cards use.
        Spacer(Modifier.width(4.dp).height(36.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(if (isPrivate) Color(0xFF3B82F6) else Color(0xFF07C160)))
        Spacer(Modifier.width(10.dp))
        Box(
            modifier = Modifier.size(36.dp).clip(RoundedCornerShape(18.dp))
                .background((if (isPrivate) Color(0xFF3B82F6) else Color(0xFF07C160)).copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                if (videoUrl) "▶" else "♪",
                color = if (isPrivate) Color(0xFF3B82F6) else Color(0xFF07C160),
                fontSize = 18.sp
            )
        }
        Spacer(Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text("$label 点击播放", color = if (isPrivate) Color(0xFF3B82F6) else Color(0xFF07C160), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            // Uses the same 44-character cut as the plain link card's status line.
            Text(if (url.length > 44) url.take(44) + "…" else url, color = dimColor, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Spacer(Modifier.width(8.dp))
        Text("▶", color = dimColor, fontSize = 16.sp)
    }
}
