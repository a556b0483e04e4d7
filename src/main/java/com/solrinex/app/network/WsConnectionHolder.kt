/*
 * Keeps one lazily created ChatWsManager for the whole process and forwards each of its events
 * through replaceable callback fields, so screens and a service can attach and detach handlers
 * without rebuilding the connection. The manager's lambdas read these fields at call time, not at
 * creation, so any register method takes effect on an existing connection immediately. A new
 * message goes to the screen callback, then the service callback, then the notify callback. After
 * disconnectAll the next getWsManager, ensureConnected or sendMessage builds a fresh manager that
 * still reads whatever screen callbacks remain set.
 */
package com.solrinex.app.network

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.ui.theme.AuthManager

/**
 * 全局 WS 连接持有者。
 * 所有需要访问 WS 的地方都通过这个单例获取同一个 ChatWsManager 实例，
 * 并通过 registerCallbacks() / unregisterCallbacks() 注册/注销回调。
 */
object WsConnectionHolder {

    /**
     * Null until the first getWsManager call and again after disconnectAll; only getWsManager
     * assigns it.
     */
    private var wsManager: ChatWsManager? = null

    // 回调引用
    private var onMessageCb: ((ChatMessage) -> Unit)? = null
    /**
     * Each handler field is null when nothing is registered; the forwarding lambdas use ?.invoke,
     * so an event arriving with no handler is simply dropped.
     */
    private var onRecalledCb: ((Int) -> Unit)? = null
    private var onNicknameCb: ((Int, String) -> Unit)? = null
    private var onConnectedCb: (() -> Unit)? = null
    private var onDisconnectedCb: ((String?) -> Unit)? = null
    private var onFriendRequestCb: (() -> Unit)? = null
    private var onFriendApprovedCb: (() -> Unit)? = null
    private var onPresenceCb: ((Int, Boolean) -> Unit)? = null
    private var onDeletedCb: ((Int) -> Unit)? = null
    private var onPrivateViewedCb: ((Int) -> Unit)? = null
    private var onDestroyedCb: ((Int) -> Unit)? = null
    /**
     * This five-argument shape must match both ChatWsManager's onClearMessages and the
     * registerCallbacks parameter; groupId here is Long while the other ids in this object are
     * Int.
     */
    private var onClearCb: ((scope: String, month: String, beforeId: Long, groupId: Long, notice: String) -> Unit)? = null
    private var onSystemNoticeCb: ((String) -> Unit)? = null
    private var onAvatarUpdateCb: ((userId: Int, avatar: String) -> Unit)? = null
    private var onGroupUpdateCb: ((gid: Int, action: String, userIds: List<Int>, extra: org.json.JSONObject?) -> Unit)? = null
    private var onCallEventCb: ((type: String, data: org.json.JSONObject) -> Unit)? = null
    private var onGroupNotFoundCb: ((msg: String?) -> Unit)? = null

    // 消息通知额外回调（在 onMessageCb 之后独立调用）
    private var notifyCb: ((ChatMessage) -> Unit)? = null
    // Service 轻量级消息回调
    private var serviceMessageCb: ((ChatMessage) -> Unit)? = null

    // 标记：是否已注册回调
    private var registered = false

    /**
     * Returns the cached instance when present; otherwise builds one whose lambdas only reach back
     * into this object's fields, so handlers swapped in later are still called.
     */
    fun getWsManager(): ChatWsManager {
        wsManager?.let { return it }
        // 懒创建（首次调用时创建）
        val mgr = ChatWsManager(
            onMessage = { msg -> onMessageCb?.invoke(msg); serviceMessageCb?.invoke(msg); notifyCb?.invoke(msg) },
            onRecalled = { msgId -> onRecalledCb?.invoke(msgId) },
            onNicknameUpdate = { uid, nickname -> onNicknameCb?.invoke(uid, nickname) },
            onConnected = { onConnectedCb?.invoke() },
            onDisconnected = { reason -> onDisconnectedCb?.invoke(reason) },
            onFriendRequest = { onFriendRequestCb?.invoke() },
            onFriendApproved = { onFriendApprovedCb?.invoke() },
            onPresence = { uid, online -> onPresenceCb?.invoke(uid, online) },
            onDeleted = { msgId -> onDeletedCb?.invoke(msgId) },
            onPrivateViewed = { msgId -> onPrivateViewedCb?.invoke(msgId) },
            onDestroyed = { msgId -> onDestroyedCb?.invoke(msgId) },
            onClearMessages = { scope, month, beforeId, gid, notice -> onClearCb?.invoke(scope, month, beforeId, gid, notice) },
            onSystemNotice = { text -> onSystemNoticeCb?.invoke(text) },
            onAvatarUpdate = { uid, avatar -> onAvatarUpdateCb?.invoke(uid, avatar) },
            onGroupUpdate = { gid, action, userIds, extra -> onGroupUpdateCb?.invoke(gid, action, userIds, extra) },
            onCallEvent = { type, data -> onCallEventCb?.invoke(type, data) },
            onGroupNotFound = { msg -> onGroupNotFoundCb?.invoke(msg) },
        )
        wsManager = mgr
        return mgr
    }

    /** 确保 WS 已连接（无 chatToken 时不做任何事） */
    fun ensureConnected() {
        // Without a token the method returns before a manager is even created.
        if (AuthManager.chatToken == null) return
        getWsManager().ensureAlive()
    }

    /** 断开 WS，并清除 Service 与通知回调 */
    fun disconnectAll() {
        // Only registered, the service and the notify callbacks are cleared; screen callbacks stay
        // set and will receive events from the next manager.
        registered = false
        serviceMessageCb = null
        notifyCb = null
        wsManager?.disconnect()
        // From here isWsAlive reports false until some call creates a manager again.
        wsManager = null
    }

    /** WS 是否存活 */
    val isWsAlive: Boolean get() = wsManager?.isAlive() == true

    /** 强制重连 WS（无 chatToken 时不做任何事） */
    fun forceReconnectWs() {
        // Same token guard as ensureConnected, but this asks the manager to reconnect even when it
        // is alive.
        if (AuthManager.chatToken == null) return
        getWsManager().forceReconnect()
    }

    /** 通过 WS 发送消息 */
    fun sendMessage(
        groupId: Int,
        msgType: String,
        content: String,
        fileId: String? = null,
        duration: Int = 0,
        isPrivate: Boolean = false,
    ) = getWsManager().sendMessage(groupId, msgType, content, fileId,
        duration, isPrivate)

    /**
     * 注册消息回调。
     */
    fun registerCallbacks(
        onMessage: (ChatMessage) -> Unit,
        onRecalled: (Int) -> Unit,
        onNicknameUpdate: (Int, String) -> Unit,
        onConnected: () -> Unit,
        onDisconnected: (String?) -> Unit,
        onFriendRequest: () -> Unit,
        onFriendApproved: () -> Unit,
        onPresence: (Int, Boolean) -> Unit,
        onDeleted: (Int) -> Unit,
        onPrivateViewed: (Int) -> Unit,
        onDestroyed: (Int) -> Unit,
        onClearMessages: (scope: String, month: String, beforeId: Long, groupId: Long, notice: String) -> Unit,
        onSystemNotice: (String) -> Unit,
        onAvatarUpdate: (Int, String) -> Unit,
        onGroupUpdate: (Int, String, List<Int>, org.json.JSONObject?) -> Unit,
        onCallEvent: (String, org.json.JSONObject) -> Unit = { _, _ -> },
        onGroupNotFound: (msg: String?) -> Unit = {},
    ) {
        // Each call overwrites every screen handler, so only the last registrant gets events; an
        // omitted onCallEvent or onGroupNotFound becomes a no-op and replaces any earlier handler.
        onMessageCb = onMessage
        onRecalledCb = onRecalled
        onNicknameCb = onNicknameUpdate
        onConnectedCb = onConnected
        onDisconnectedCb = onDisconnected
        onFriendRequestCb = onFriendRequest
        onFriendApprovedCb = onFriendApproved
        onPresenceCb = onPresence
        onDeletedCb = onDeleted
        onPrivateViewedCb = onPrivateViewed
        onDestroyedCb = onDestroyed
        onClearCb = onClearMessages
        onSystemNoticeCb = onSystemNotice
        onAvatarUpdateCb = onAvatarUpdate
        onGroupUpdateCb = onGroupUpdate
        onCallEventCb = onCallEvent
        onGroupNotFoundCb = onGroupNotFound
        // registered is written here, in disconnectAll and in unregisterCallbacks, but nothing in
        // this object reads it.
        registered = true
    }

    /**
     * 注册消息通知回调，与 registerCallbacks 共存。
     * ⚠️ WS 层 onMessage 会先调 registerCallbacks 的 cb 和 Service 回调，再调 notifyCb，
     *    所以 notifyCb 的覆盖策略：以最后注册的为准。
     */
    fun registerNotifyCallback(cb: (ChatMessage) -> Unit) {
        // Single slot: a second registration replaces the first instead of adding to it.
        notifyCb = cb
    }

    /** 注册 Service 轻量级消息回调 */
    fun registerServiceCallbacks(onMessage: (ChatMessage) -> Unit) {
        // Also a single slot; for each message it runs after onMessageCb and before notifyCb.
        serviceMessageCb = onMessage
    }

    /** 注销 registerCallbacks 注册的回调。
     *  注意：不动 notifyCb 与 serviceMessageCb。 */
    fun unregisterCallbacks() {
        // The connection stays open; incoming messages keep reaching only the service and notify
        // handlers, and all other events are dropped.
        registered = false
        onMessageCb = null
        onRecalledCb = null
        onNicknameCb = null
        onConnectedCb = null
        onDisconnectedCb = null
        onFriendRequestCb = null
        onFriendApprovedCb = null
        onPresenceCb = null
        onDeletedCb = null
        onPrivateViewedCb = null
        onDestroyedCb = null
        onClearCb = null
        onSystemNoticeCb = null
        onAvatarUpdateCb = null
        onGroupUpdateCb = null
        onCallEventCb = null
        onGroupNotFoundCb = null
    }

    /** 注销通知回调 */
    fun unregisterNotifyCallback() {
        // Leaves the service and screen handlers untouched.
        notifyCb = null
    }
}
