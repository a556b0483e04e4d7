/*
 * Keeps one OkHttp WebSocket open to the chat server, reconnects it after a failure or close, and
 * turns incoming JSON frames into calls on the constructor's callbacks. Outgoing actions build
 * small JSON objects and send them on the current socket, and most of them are dropped when no
 * socket exists. Only sendMessage keeps its payload: it stores one pending JSON that onOpen
 * resends once a connection opens, and a newer pending message replaces an older one. onOpen and
 * onMessage refresh lastActivityAt, and ensureAlive uses it to replace a silent socket.
 * closedByUser blocks timed reconnects after disconnect or destroy, and destroy also cancels the
 * coroutine scope.
 */
package com.solrinex.app.network

import android.os.Handler
import android.os.Looper
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.ui.theme.AuthManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * The callbacks are invoked directly from the listener and from the public methods, with no switch
 * to the main thread in this class, so they may run on OkHttp's threads.
 */
class ChatWsManager(
    private val onMessage: (ChatMessage) -> Unit,
    private val onRecalled: (Int) -> Unit,
    private val onNicknameUpdate: (Int, String) -> Unit,
    private val onConnected: () -> Unit,
    private val onDisconnected: (String?) -> Unit,
    private val onFriendRequest: () -> Unit = {},
    private val onFriendApproved: () -> Unit = {},
    private val onPresence: (Int, Boolean) -> Unit = { _, _ -> },
    private val onDeleted: (Int) -> Unit = {},
    private val onPrivateViewed: (Int) -> Unit = {},
    private val onDestroyed: (Int) -> Unit = {},
    private val onClearMessages: (String, String, Long, Long, String) -> Unit = { _, _, _, _, _ -> },
    private val onSystemNotice: (String) -> Unit = {},
    private val onAvatarUpdate: (Int, String) -> Unit = { _, _ -> },
    private val onGroupUpdate: (Int, String, List<Int>, JSONObject) -> Unit = { _, _, _, _ -> },
    private val onGroupNotFound: (String) -> Unit = {},
    private val onCallEvent: (String, JSONObject) -> Unit = { _, _ -> }
) {
    // This scope is used only for the delayed reconnect timer, and destroy cancels it so no timer
    // can fire afterwards.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var webSocket: WebSocket? = null
    // Holds at most one unsent chat message. It is written by callers and read in onOpen on
    // another thread, hence volatile.
    @Volatile private var pendingSend: JSONObject? = null
    @Volatile private var lastActivityAt: Long = System.currentTimeMillis()
    private var reconnectJob: Job? = null
    // Set only by disconnect and destroy. connect and forceReconnect clear it again.
    private var closedByUser = false

    // A read timeout of 0 lets a quiet socket stay open indefinitely, while the 30 s ping interval
    // makes OkHttp probe the connection itself.
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(0, TimeUnit.MILLISECONDS)
        .pingInterval(30, TimeUnit.SECONDS)
        .build()

    // 保活检查：发现死连接强制重连
    fun ensureAlive() {
        if (closedByUser) return
        if (webSocket == null) {
            connect()
            return
        }
        // A socket object can exist while the server has gone silent, so silence is treated as
        // death.
        if (!isAlive()) {
            android.util.Log.w("ChatWs", "ensureAlive: dead connection detected, force reconnect")
            forceReconnect()
        }
    }

    fun isAlive(): Boolean {
        val ws = webSocket ?: return false
        // For example, if the last frame came 200,000 ms ago, 200000 < 180000 is false, so the
        // socket counts as dead. Server "ping" frames refresh lastActivityAt through onMessage.
        val silentMs = System.currentTimeMillis() - lastActivityAt
        return silentMs < 180_000
    }

    // 强制重连：cancel 旧 ws，建新的
    fun forceReconnect() {
        closedByUser = false
        // Cancelling the timer first stops a delayed connect from opening a second socket.
        reconnectJob?.cancel()
        try { webSocket?.cancel() } catch (_: Exception) {}
        // Clearing the field before connect makes the old socket's onFailure or onClosed see ws
        // !== webSocket, so it does not schedule another reconnect.
        webSocket = null
        connect()
    }

    private val handler = Handler(Looper.getMainLooper())

    fun connect() {
        closedByUser = false
        val token = AuthManager.getChatToken()
        // Without a token there is nothing to retry with, so no reconnect is scheduled.
        if (token == null) {
            android.util.Log.w("ChatWs", "connect() aborted: no chatToken")
            onDisconnected("未登录")
            return
        }
        val url = "${ChatApiClient.CHAT_WS_URL}?token=$token"
        android.util.Log.i("ChatWs", "connect() to ${ChatApiClient.CHAT_WS_URL}")

        try {
            val request = Request.Builder().url(url).build()
            // This returns immediately. Success or failure arrives later through the listener.
            webSocket = client.newWebSocket(request, listener)
        } catch (e: Exception) {
            android.util.Log.e("ChatWs", "connect() exception", e)
            onDisconnected(e.message)
            // Only a thrown exception lands here. Network failures come through onFailure instead.
            scheduleReconnect()
        }
    }

    fun disconnect() {
        closedByUser = true
        reconnectJob?.cancel()
        // 1000 is the normal-closure code. Nulling the field afterwards means the resulting
        // onClosed is ignored for reconnect.
        webSocket?.close(1000, "bye")
        webSocket = null
    }

    fun sendMessage(
        groupId: Int,
        msgType: String,
        content: String,
        fileId: String? = null,
        duration: Int = 0,
        isPrivate: Boolean = false
    ) {
        android.util.Log.i("ChatWs", "sendMessage: gid=$groupId type=$msgType webSocket=$webSocket alive=${isAlive()}")
        if (webSocket == null) {
            android.util.Log.w("ChatWs", "sendMessage: webSocket null, ensureAlive + pending resend")
            // The payload survives until the next successful onOpen. If another send happens
            // before then, it overwrites this one.
            pendingSend = jsonFor(groupId, msgType, content, fileId, duration, isPrivate)
            ensureAlive()
            // The UI is told of the outage even though the message will be resent automatically.
            onDisconnected("连接已断开，正在重连…")
            return
        }
        val json = jsonFor(groupId, msgType, content, fileId, duration, isPrivate)
        // send returns false when OkHttp will not enqueue the frame, for example while the socket
        // is closing.
        val ok = try { webSocket!!.send(json.toString()) } catch (e: Exception) { android.util.Log.e("ChatWs", "ws.send exception", e); false }
        android.util.Log.i("ChatWs", "ws.send result=$ok")
        if (!ok) {
            android.util.Log.w("ChatWs", "ws.send false, pending resend")
            pendingSend = json
            // A failed send means the socket is unusable. It is replaced at once, and onOpen
            // resends the stored JSON.
            forceReconnect()
        }
    }

    private fun jsonFor(
        groupId: Int,
        msgType: String,
        content: String,
        fileId: String?,
        duration: Int,
        isPrivate: Boolean
    ): JSONObject {
        // duration and is_private are always sent, defaulting to 0 and false, while file_id
        // appears only when given.
        return JSONObject().apply {
            put("type", "send")
            put("group_id", groupId)
            put("msg_type", msgType)
            put("content", content)
            put("duration", duration)
            put("is_private", isPrivate)
            if (fileId != null) put("file_id", fileId)
        }
    }

    fun sendPrivateViewed(messageId: Int) {
        // This is fire-and-forget: without a socket the request is dropped rather than queued, and
        // the send result is ignored.
        val ws = webSocket ?: return
        val obj = JSONObject().apply {
            put("type", "private_viewed")
            put("message_id", messageId)
        }
        ws.send(obj.toString())
    }

    fun deleteMessage(messageId: Int, groupId: Int) {
        val ws = webSocket ?: return
        val obj = JSONObject().apply {
            put("type", "delete")
            put("message_id", messageId)
            put("group_id", groupId)
        }
        ws.send(obj.toString())
    }

    fun recallMessage(messageId: Int) {
        val ws = webSocket ?: return
        val obj = JSONObject().apply {
            put("type", "recall")
            put("message_id", messageId)
        }
        ws.send(obj.toString())
    }

    fun updateNickname(nickname: String) {
        val ws = webSocket ?: return
        val obj = JSONObject().apply {
            put("type", "nickname")
            put("nickname", nickname)
        }
        ws.send(obj.toString())
    }

    // 音视频通话信令
    fun sendCallSignal(type: String, toUserId: Int, extra: Map<String, Any?> = emptyMap()) {
        val ws = webSocket ?: return
        val obj = JSONObject().apply {
            put("type", type)
            put("to_user_id", toUserId)
            for ((k, v) in extra) {
                if (k == "type") continue
                when (v) {
                    is String -> put(k, v)
                    is Int -> put(k, v)
                    is Boolean -> put(k, v)
                    is JSONObject -> put(k, v)
                }
            }
        }
        ws.send(obj.toString())
    }

    // 音视频通话 WS 发送扩展
    fun sendCallSignal(toUserId: Int, signalType: String, extra: JSONObject? = null) {
        val ws = webSocket ?: return
        val obj = JSONObject().apply {
            put("type", signalType)
            put("to_user_id", toUserId)
            if (extra != null) {
                val keys = extra.keys()
                while (keys.hasNext()) {
                    val k = keys.next()
                    if (k == "type") continue
                    put(k, extra.get(k))
                }
            }
        }
        ws.send(obj.toString())
    }

    // 音视频通话信令发送
    fun sendCallEvent(callType: String, toUserId: Int, data: JSONObject? = null) {
        val ws = webSocket ?: return
        val obj = JSONObject().apply {
            put("type", callType)
            put("to_user_id", toUserId)
            data?.let { d -> d.keys().forEach { put(it, d.get(it)) } }
        }
        ws.send(obj.toString())
    }

    // Keeps at most one timer alive. Because each failed connect calls this again, retries repeat
    // every 5 s with no backoff until a connection opens or closedByUser is set.
    private fun scheduleReconnect() {
        if (closedByUser) return
        reconnectJob?.cancel()
        reconnectJob = scope.launch {
            delay(5000)
            connect()
        }
    }

    // One listener serves every socket this class creates, so the close handlers compare ws with
    // the current field to ignore stale sockets.
    private val listener = object : WebSocketListener() {
        override fun onOpen(ws: WebSocket, response: Response) {
            android.util.Log.i("ChatWs", "onOpen success")
            lastActivityAt = System.currentTimeMillis()
            onConnected()
            val pending = pendingSend
            if (pending != null) {
                try {
                    val ok = ws.send(pending.toString())
                    android.util.Log.i("ChatWs", "pending resend result=$ok")
                    // If the resend fails, pendingSend is kept, and the next onOpen tries again.
                    if (ok) pendingSend = null
                } catch (e: Exception) {
                    android.util.Log.e("ChatWs", "pending resend failed", e)
                }
            }
        }

        override fun onMessage(ws: WebSocket, text: String) {
            lastActivityAt = System.currentTimeMillis()
            try {
                val json = JSONObject(text)
                // Unknown or missing types match no branch and are ignored. optString yields ""
                // when "type" is absent.
                when (json.optString("type")) {
                    "message" -> {
                        val data = json.getJSONObject("data")
                        // The current chat user id is passed to fromJson along with the payload.
                        val msg = ChatMessage.fromJson(data, AuthManager.getChatUserId())
                        onMessage(msg)
                    }
                    "recalled" -> {
                        val data = json.getJSONObject("data")
                        onRecalled(data.optInt("message_id"))
                    }
                    "nickname_update" -> {
                        val data = json.getJSONObject("data")
                        onNicknameUpdate(data.optInt("user_id"), data.optString("nickname"))
                    }
                    "friend_request" -> {
                        onFriendRequest()
                    }
                    "connected", "ping" -> { }
                    "presence" -> {
                        val data = json.getJSONObject("data")
                        onPresence(data.optInt("user_id"), data.optBoolean("online"))
                    }
                    "clear_messages" -> {
                        val data = json.optJSONObject("data")
                        // These fallbacks apply only when "data" itself is absent. If data exists
                        // but lacks a key, optString gives "" (so scope is "" rather than "all")
                        // and optLong gives 0 (so beforeId is 0, not -1).
                        val scope = data?.optString("scope") ?: "all"
                        val month = data?.optString("month") ?: ""
                        val beforeId = data?.optLong("before_id") ?: -1L
                        val gid = data?.optLong("group_id") ?: 0L
                        val notice = data?.optString("notice") ?: ""
                        onClearMessages(scope, month, beforeId, gid, notice)
                    }
                    "system_notice" -> {
                        val data = json.optJSONObject("data")
                        onSystemNotice(data?.optString("text") ?: "系统通知")
                    }
                    "avatar_update" -> {
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            onAvatarUpdate(data.optInt("user_id"), data.optString("avatar"))
                        }
                    }
                    "group_update" -> {
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            val gid = data.optInt("group_id")
                            val action = data.optString("action")
                            val ids = data.optJSONArray("user_ids")
                            // A non-numeric entry makes getInt throw, and the outer catch then
                            // drops the whole frame.
                            val userIds = if (ids != null) (0 until ids.length()).map { ids.getInt(it) } else emptyList()
                            onGroupUpdate(gid, action, userIds, data)
                        }
                    }
                    "call_invite", "call_accept", "call_reject", "call_end", "call_ice", "call_cancel", "call_data" -> {
                        val signalType = json.optString("type")
                        // The full frame, not just its data, is handed on, so call handlers see
                        // every field the server sent.
                        onCallEvent(signalType, json)
                    }
                    "friend_approved" -> {
                        onFriendApproved()
                    }
                    "deleted" -> {
                        val data = json.getJSONObject("data")
                        onDeleted(data.optInt("message_id"))
                    }
                    "private_viewed" -> {
                        val data = json.getJSONObject("data")
                        onPrivateViewed(data.optInt("message_id"))
                    }
                    "destroyed" -> {
                        val data = json.getJSONObject("data")
                        onDestroyed(data.optInt("message_id"))
                    }
                    "error" -> {
                        val errMsg = json.optJSONObject("data")?.optString("message") ?: ""
                        // Membership errors are routed separately. Any other server error is
                        // reported through onDisconnected even though the socket stays open.
                        if (errMsg.contains("不在该群") || errMsg.contains("缺少群ID")) {
                            onGroupNotFound(errMsg)
                        } else {
                            onDisconnected(errMsg)
                        }
                    }
                }
            } catch (_: Exception) { }
        }

        override fun onFailure(ws: WebSocket, t: Throwable, response: Response?) {
            android.util.Log.e("ChatWs", "onFailure: ${t.javaClass.simpleName}: ${t.message}", t)
            onDisconnected(t.message)
            // Only the current socket triggers a retry. A socket already replaced by
            // forceReconnect or disconnect does not.
            if (ws === webSocket) scheduleReconnect()
        }

        override fun onClosed(ws: WebSocket, code: Int, reason: String) {
            // The reason passed here is the close reason from the peer's close frame.
            onDisconnected(reason)
            if (ws === webSocket) scheduleReconnect()
        }
    }

    // Unlike disconnect, this also cancels the scope, so no delayed reconnect can run after it.
    fun destroy() {
        closedByUser = true
        reconnectJob?.cancel()
        webSocket?.close(1000, "destroy")
        webSocket = null
        scope.cancel()
    }
}
