/*
 * Classifies URLs by plain string tests on their extension or substrings, and resolves web page
 * links into playable addresses through a remote JSON service. The classifiers share no state,
 * while resolve posts the link to RESOLVE_BASE on one background thread, so requests run one at a
 * time in the order they were submitted. Results come back through a callback that runs on that
 * worker thread, never on the caller's thread.
 */
package com.solrinex.app.util

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL
import java.util.Locale
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * Calls a remote resolve service to turn a share link into a directly playable URL.
 */
object VideoResolveClient {

    // A setting so that runs and tests can point it at a stand-in (stubs.ChatServer serves /video/api/video/resolve).
    var RESOLVE_BASE = "https://resolver.example/video"
    private val VIDEO_PLATFORM_DOMAINS = listOf(
        "bilibili.com", "b23.tv", "douyin.com", "iesdouyin.com",
        "v.qq.com", "qq.com", "youku.com", "iqiyi.com", "tudou.com",
        "sohu.com", "kuaishou.com", "weibo.com", "youtube.com",
        "youtu.be", "vimeo.com", "tiktok.com", "xiaohongshu.com",
        "xhslink.com", "weixin.qq.com"
    )

    /**
     * One worker thread serialises every resolve call, so one slow request (up to 15 s to connect
     * plus 60 s to read) delays all later ones.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun isWebVideoUrl(url: String): Boolean {
        val lower = url.lowercase()
        if (isPlayableMediaUrl(lower)) return false
        return lower.startsWith("http://") || lower.startsWith("https://")
    }

    /**
     * Returns true if the URL points directly at a media file (video/audio/stream),
     * as opposed to a web page that needs to be parsed.
     */
    fun isPlayableMediaUrl(url: String): Boolean {
        // If URI parsing throws, the raw string is used instead, which is why the query is cut off
        // by hand afterwards.
        val path = try {
            URI(url).path
        } catch (_: Exception) {
            url
        }.substringBefore('?')
        val dotIdx = path.lastIndexOf('.')
        // A path with no dot, such as "/watch", counts as not playable.
        if (dotIdx < 0) return false
        val ext = path.substring(dotIdx + 1).lowercase()
        val mediaExts = listOf(
            "mp4", "mov", "m4v", "avi", "mkv", "flv", "wmv", "webm", "3gp", "ts", "m3u8",
            "mp3", "m4a", "aac", "wav", "flac", "ogg", "amr", "wma", "opus"
        )
        return ext in mediaExts
    }

    fun isFlvUrl(url: String?): Boolean {
        val u = url?.lowercase() ?: return false
        // These are substring tests, so ".flv" anywhere in the URL, even in the query, matches.
        return u.contains(".flv") || u.contains("live-bvc") || u.contains("/live/")
    }

    fun isLiveUrl(url: String?): Boolean {
        val u = url?.lowercase() ?: return false
        return u.contains("live.bilibili.com") ||
            u.contains("live.douyin.com") ||
            u.contains("live.163.com") ||
            u.contains("huya.com") ||
            u.contains("douyu.com") ||
            u.contains("zhibo.qq.com") ||
            u.contains("/live/") ||
            u.contains("live-")
    }

    fun isStreamUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        // The query is dropped before the suffixes are checked, so "a.m3u8?token=1" counts as a
        // stream, but a trailing "#frag" would stop the match.
        val path = url.lowercase().substringBefore('?')
        return path.endsWith(".m3u8") || path.endsWith(".m4s") ||
            path.endsWith(".flv") || path.endsWith(".ts") || path.endsWith(".mpd")
    }

    private val NATIVE_EXTS = listOf("mp4", "m4v", "webm", "3gp", "ts", "m3u8", "mov", "m4s")

    fun isNativePlayableUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        val path = url.lowercase().substringBefore('?')
        // With no dot, the "" default gives an empty extension, which is not in the list.
        val ext = path.substringAfterLast('.', "")
        return ext in NATIVE_EXTS
    }

    /**
     * @param onResult (success, directUrl, title, thumbnail, errorMessage)
     */
    fun resolve(
        url: String,
        onResult: (Boolean, String?, String?, String?, String?) -> Unit
    ) {
        // Everything below runs on the worker thread, including every onResult call, so callers
        // that update UI must switch threads themselves.
        executor.execute {
            var conn: HttpURLConnection? = null
            try {
                val u = URL("$RESOLVE_BASE/api/video/resolve")
                conn = u.openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 15000
                conn.readTimeout = 60000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                conn.setRequestProperty("User-Agent", "cailliao-android")

                val body = JSONObject().put("url", url).toString()
                conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }

                val code = conn.responseCode
                // Non-2xx replies are still read, from errorStream, so the service's JSON error
                // message can reach the callback.
                val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() } ?: ""

                // An empty or non-JSON body makes this constructor throw, which goes to the catch
                // block with that exception's message.
                val json = JSONObject(text)
                if (json.optBoolean("success", false)) {
                    val directUrl = json.optString("direct_url")
                    val title = json.optString("title")
                    var thumbnail = json.optString("thumbnail")
                    // Only these three entities are unescaped, and "&amp;" goes first, so
                    // "&amp;lt;" ends up as "<".
                    thumbnail = thumbnail
                        .replace("&amp;", "&")
                        .replace("&lt;", "<")
                        .replace("&gt;", ">")
                    if (thumbnail.startsWith("http://")) {
                        thumbnail = "https://" + thumbnail.substring(7)
                    }
                    val directExt = json.optString("direct_ext")
                    when {
                        // direct_url takes priority and dash_video_url is the fallback; an empty
                        // title or thumbnail is passed on as null.
                        directUrl.isNotEmpty() ->
                            onResult(true, directUrl, title.ifEmpty { null }, thumbnail.ifEmpty { null }, null)
                        else -> {
                            val dashUrl = json.optString("dash_video_url")
                            if (dashUrl.isNotEmpty()) {
                                onResult(true, dashUrl, title.ifEmpty { null }, thumbnail.ifEmpty { null }, null)
                            } else {
                                onResult(false, null, null, null, "解析成功但无可用播放地址")
                            }
                        }
                    }
                } else {
                    onResult(false, null, null, null, json.optString("error", "解析失败"))
                }
            } catch (e: Exception) {
                // Any exception, including a malformed URL built from RESOLVE_BASE, is reported as
                // a failure; the fallback text is used only when the exception has no message.
                onResult(false, null, null, null, e.message ?: "网络错误")
            } finally {
                // This runs only after onResult returns, because the callback is called inside the
                // try block.
                conn?.disconnect()
            }
        }
    }
}
