package com.solrinex.app.viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.ToneGenerator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.solrinex.app.data.ChatLocalDb
import com.solrinex.app.model.ChatGroup
import com.solrinex.app.model.ChatMember
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.model.ChatMessagePreview
import com.solrinex.app.model.Conversation
import com.solrinex.app.model.Friend
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.network.ChatWsManager
import com.solrinex.app.network.WsConnectionHolder
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.util.ChatNotifier
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The chat state of the whole process (one instance, getInstance()). The member bodies are the
 * pieces in this package (extension functions and suspend helpers); each public member here runs
 * its piece in viewModelScope with the chat token. State is held in Compose snapshot properties.
 */
class ChatViewModel : ViewModel() {

    companion object {
        @Volatile private var sInstance: ChatViewModel? = null

        fun getInstance(): ChatViewModel =
            sInstance ?: synchronized(this) { sInstance ?: ChatViewModel().also { sInstance = it } }
    }

    // ── infrastructure ──
    var appContext: Context? = null
    val context: Context? get() = appContext
    val token: String? get() = AuthManager.chatToken
    val currentUserId: Int get() = AuthManager.chatUserId
    var wsManager: ChatWsManager? = null
    val messageLock = Any()

    // ── state the screens read ──
    var messages by mutableStateOf<List<ChatMessage>>(emptyList())
    var messagesLoading by mutableStateOf(false)
    var hasMore by mutableStateOf(false)
    var conversations by mutableStateOf<List<Conversation>>(emptyList())
    var groups by mutableStateOf<List<ChatGroup>>(emptyList())
    var friends by mutableStateOf<List<Friend>>(emptyList())
    var pendingRequestCount by mutableStateOf(0)
    var members by mutableStateOf<List<ChatMember>>(emptyList())
    var groupOwnerId by mutableStateOf(0)
    var currentGroup by mutableStateOf<ChatGroup?>(null)
    var currentPeerUserId by mutableStateOf(0)
    var currentBgColor by mutableStateOf<String?>(null)
    var currentGroupPrivateMode by mutableStateOf(false)
    var connected by mutableStateOf(false)
    var connectionError by mutableStateOf<String?>(null)
    var kickedOut by mutableStateOf(false)
    var bannerMessage by mutableStateOf<ChatMessage?>(null)
    var systemNotices by mutableStateOf<List<Pair<Long, String>>>(emptyList())
    var groupNotices by mutableStateOf<Map<Int, List<Pair<String, String>>>>(emptyMap())
    var joinRequestNotices by mutableStateOf<Map<Int, List<Pair<String, String>>>>(emptyMap())
    var joinRequestVersion by mutableStateOf(0)
    var destroyedMessages by mutableStateOf<Map<Int, String>>(emptyMap())
    var privateCountdowns by mutableStateOf<Map<Int, Int>>(emptyMap())
    var voicePlayingId by mutableStateOf<Int?>(null)
    var voiceCurrentMsgId by mutableStateOf<Int?>(null)
    var voicePaused by mutableStateOf(false)
    var voicePausePosition = 0
    var voiceQueue: List<ChatMessage> = emptyList()
    var voiceQueueIndex = 0
    var voiceMediaPlayer: MediaPlayer? = null
    val showGroupNickname = MutableStateFlow(false)
    var syncingHistory by mutableStateOf(false)
    var syncProgress by mutableStateOf(0)
    var syncMessage by mutableStateOf<String?>(null)
    private val countdownJobs = mutableMapOf<Int, Job>()

    // The pieces also write these in the setter-call form.
    @JvmName("connectionErrorTo") fun setConnectionError(v: String?) { connectionError = v }
    @JvmName("currentGroupTo") fun setCurrentGroup(v: ChatGroup?) { currentGroup = v }
    @JvmName("groupsTo") fun setGroups(v: List<ChatGroup>) { groups = v }
    @JvmName("voicePlayingIdTo") fun setVoicePlayingId(v: Int?) { voicePlayingId = v }
    @JvmName("voicePausedTo") fun setVoicePaused(v: Boolean) { voicePaused = v }

    private fun db(): ChatLocalDb? = appContext?.let { ChatLocalDb.getInstance(it) }

    private fun launchWithToken(block: suspend (String) -> Unit) {
        val t = token ?: return
        viewModelScope.launch { block(t) }
    }

    @JvmName("appContextTo") fun setAppContext(ctx: Context) {
        appContext = ctx.applicationContext
        showGroupNickname.value = ctx.getSharedPreferences("chat_settings", Context.MODE_PRIVATE)
            .getBoolean("show_group_nickname", false)
    }

    // ── connection ──
    /** Safe to call again: the callback slots are replaced, the socket is only (re)opened when dead. */
    fun init() {
        WsConnectionHolder.registerCallbacks(
            onMessage = { connectInitIncoming(it) },
            onRecalled = { id -> messages = messages.map { if (it.id == id) it.copy(recalled = true) else it } },
            onNicknameUpdate = { uid, nick -> members = members.map { if (it.id == uid) it.copy(nickname = nick) else it } },
            onConnected = { connected = true },
            onDisconnected = { connected = false },
            onFriendRequest = { refreshFriendRequests() },
            onFriendApproved = { refreshFriends(); refreshConversations() },
            onPresence = { uid, online ->
                members = members.map { if (it.id == uid) it.copy(online = online) else it }
                friends = friends.map { if (it.id == uid) it.copy(online = online) else it }
            },
            onDeleted = { id -> messages = messages.filter { it.id != id } },
            onPrivateViewed = { id -> messages = messages.map { if (it.id == id) it.copy(privateViewed = true) else it } },
            onDestroyed = { id ->
                messages = messages.filter { it.id != id }
                destroyedMessages = destroyedMessages + (id to destroyedTimeText())
            },
            onClearMessages = { scope, month, beforeId, gid, notice ->
                clearLocalMessages(scope, month, beforeId.toInt(), gid.toInt())
                if (notice.isNotEmpty()) connectInitTextNotice(notice)
                launchWithToken { ackClearRequest(it) }
            },
            onSystemNotice = { connectInitSystemNotice(it) },
            onAvatarUpdate = { uid, avatar ->
                members = members.map { if (it.id == uid) it.copy(avatar = avatar) else it }
                friends = friends.map { if (it.id == uid) it.copy(avatar = avatar) else it }
            },
            onGroupUpdate = { gid, action, userIds, data ->
                if (action == "invited" && currentUserId in userIds) handleGroupInvite(gid)
                else { refreshConversations(); refreshGroups() }
                if (action == "join_request") {
                    // a request to join a group this user manages: a notice in its room, and the open request list reloads
                    val notice = destroyedTimeText() to "${data?.optString("nickname").orEmpty()} 申请加入群聊"
                    joinRequestNotices = joinRequestNotices + (gid to joinRequestNotices[gid].orEmpty() + notice)
                    joinRequestVersion++
                }
                if (action == "kicked" && currentUserId in userIds && currentGroup?.id == gid) kickedOut = true
            },
            onGroupNotFound = {
                val g = currentGroup
                if (g != null && g.isPrivate) launchWithToken { connectInitPrivateGroup(it, currentPeerUserId, g.id, g) }
            },
        )
        appContext?.let { ctx ->
            WsConnectionHolder.registerNotifyCallback { m ->
                ChatNotifier.notifyMessage(ctx, m, conversations.find { it.id == m.groupId }?.isPrivate == true)
            }
        }
        ensureWsConnected()
        launchWithToken { t ->
            if (currentUserId == 0) syncMyChatIdBlock(t)
            refreshConversations(t)
        }
        refreshFriends()
        refreshGroups()
        refreshFriendRequests()
    }

    fun ensureWsConnected() {
        if (token == null) return
        wsManager = WsConnectionHolder.getWsManager()
        WsConnectionHolder.ensureConnected()
    }

    fun syncMyChatId() = launchWithToken { syncMyChatIdBlock(it) }

    // ── lists ──
    fun refreshConversations() = launchWithToken { refreshConversations(it) }

    fun refreshGroups() = launchWithToken { t ->
        try { groups = ChatApiClient.fetchGroups(t) } catch (_: Exception) {}
    }

    fun refreshFriends() = launchWithToken { t ->
        try { friends = ChatApiClient.fetchFriends(t) } catch (_: Exception) {}
    }

    fun refreshFriendRequests() = launchWithToken { t ->
        try { pendingRequestCount = ChatApiClient.fetchFriendRequests(t).count { it.status == "pending" } } catch (_: Exception) {}
    }

    /** Server list, with the last local message as preview where the server gives none; pinned first. */
    fun mergeLocalConversations(list: List<Conversation>): List<Conversation> {
        val local = try { db()?.getGroupsWithLastMsg(currentUserId) } catch (_: Exception) { null } ?: emptyMap()
        return list.map { c ->
            val m = local[c.id]
            if (c.lastMsg != null || m == null) c
            else c.copy(lastMsg = ChatMessagePreview(m.id, m.type, m.content, m.senderId, m.senderName, m.time, m.recalled, m.isPrivate, m.duration))
        }.sortedWith(LastMsgIdDescendingComparator(PinnedAtDescendingComparator(PinnedDescendingComparator())))
    }

    // ── rooms and messages ──
    fun openConversation(conv: Conversation) {
        currentGroup = ChatGroup(conv.id, conv.name, ownerId = conv.ownerId, isPrivate = conv.isPrivate,
            peerUserId = conv.peerUserId, memberCount = conv.memberCount)
        currentPeerUserId = conv.peerUserId
        currentBgColor = conv.bgColor
        messages = emptyList()
        loadMessages()
        conversations = conversations.map { if (it.id == conv.id) it.copy(unread = 0) else it }
        launchWithToken { markConversationRead(it, conv) }
    }

    /** The local history of the open room and the newest page from the server, oldest first. */
    fun loadMessages() {
        val gid = currentGroup?.id ?: return
        val t = token ?: return
        messagesLoading = true
        viewModelScope.launch {
            val local = withContext(Dispatchers.IO) { try { db()?.getMessages(gid, 0, currentUserId) } catch (_: Exception) { null } } ?: emptyList()
            val remote = try { ChatApiClient.fetchMessages(t, gid) } catch (_: Exception) { emptyList() }
            withContext(Dispatchers.IO) { try { db()?.upsertMessages(remote) } catch (_: Exception) {} }
            val start = joinStartMs(gid)
            if (currentGroup?.id == gid) {
                messages = (local.associateBy { it.id } + remote.associateBy { it.id } + messages.associateBy { it.id }).values
                    .filter { start <= 0 || parseMsgTimeMs(it.time) >= start }
                    .sortedWith(LoadMessagesIdComparator())
                hasMore = remote.size >= 20
            }
            messagesLoading = false
        }
    }

    fun leaveCurrentChat() {
        stopVoicePlayback()
        currentGroup = null
        currentPeerUserId = 0
        messages = emptyList()
    }

    /** Room screens in composition: the chat is left when the last one goes, not when a room that another replaced does. */
    var roomScreens = 0

    fun onLeaveRoomScreen() { if (--roomScreens == 0) leaveCurrentChat() }

    fun loadMembers(groupId: Int) = launchWithToken { loadMembersBody(it, groupId) }

    fun recallMessage(msg: ChatMessage) { wsManager?.recallMessage(msg.id) }

    fun deleteMessage(msg: ChatMessage) = launchWithToken { deleteMessageCoroutine(it, msg.id, msg.groupId) }

    fun forwardMessage(msg: ChatMessage, conv: Conversation, onDone: (Boolean) -> Unit = ForwardMessageDone) =
        launchWithToken { forwardMessageCoroutine(msg, conv.id, onDone, it) }

    fun sendImage(bytes: ByteArray) {
        val gid = currentGroup?.id ?: return
        launchWithToken { uploadImage(bytes, gid, it) }
    }

    fun sendVoice(bytes: ByteArray, duration: Int) {
        val gid = currentGroup?.id ?: return
        launchWithToken { sendVoiceMessage(bytes, gid, it, duration) }
    }

    suspend fun downloadImageBytes(token: String, msg: ChatMessage): ByteArray {
        val fid = msg.fileId ?: msg.content
        db()?.loadFile(fid)?.let { return it }
        return downloadVoiceBytes(token, msg).also { db()?.saveFile(fid, it) }
    }

    fun compressImageBytes(bytes: ByteArray): ByteArray {
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return bytes
        return ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
    }

    fun startOutgoingCall(groupId: Int, name: String) {
        wsManager?.sendCallSignal("call_invite", currentPeerUserId, mapOf("group_id" to groupId, "name" to name))
    }

    // ── private (burn after reading) messages ──
    fun markPrivateViewed(messageId: Int) {
        wsManager?.sendPrivateViewed(messageId)
        messages = messages.map { if (it.id == messageId) it.copy(privateViewed = true) else it }
        val sec = AuthManager.privateRetentionSeconds
        if (sec <= 0) return
        startPrivateCountdown(messageId, sec)
        launchWithToken { markPrivateViewedBody(sec, it, messageId) }
    }

    fun deleteViewedPrivateMessages() {
        val viewed = messages.filter { it.isPrivate && it.privateViewed && !it.isMine }
        if (viewed.isEmpty()) return
        launchWithToken { deleteViewedPrivateMessagesCoroutine(viewed, it) }
    }

    fun startPrivateCountdown(messageId: Int, sec: Int) {
        privateCountdowns = privateCountdowns + (messageId to sec)
        countdownJobs.remove(messageId)?.cancel()
        countdownJobs[messageId] = viewModelScope.launch { startPrivateCountdownBlock(sec, this@ChatViewModel, messageId) }
    }

    fun stopPrivateCountdown(messageId: Int) {
        countdownJobs.remove(messageId)?.cancel()
        privateCountdowns = privateCountdowns - messageId
    }

    /** Own private messages go after AuthManager.privateRetentionSeconds (0 keeps them). */
    fun schedulePrivateSelfDelete(messageId: Int) {
        val sec = AuthManager.privateRetentionSeconds
        if (sec > 0) launchWithToken { markPrivateViewedBody(sec, it, messageId) }
    }

    fun destroyedTimeText(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(Date())

    // ── voice ──
    fun toggleVoicePlayback(msg: ChatMessage, token: String, groupId: Int) {
        when {
            voicePlayingId == msg.id -> {
                voicePausePosition = voiceMediaPlayer?.currentPosition ?: 0
                voiceMediaPlayer?.release(); voiceMediaPlayer = null
                voicePlayingId = null; voicePaused = true
            }
            voicePaused && voiceCurrentMsgId == msg.id -> {
                voicePlayingId = msg.id; voicePaused = false
                viewModelScope.launch { resumeVoice(groupId, token, msg) }
            }
            else -> { stopVoicePlayback(); startVoiceFrom(msg, token, groupId) }
        }
    }

    /** Plays this voice, then the later unplayed voices of others in the room. */
    fun startVoiceFrom(msg: ChatMessage, token: String, groupId: Int) {
        voiceQueue = listOf(msg) + messages.filter { it.type == "voice" && !it.isMine && it.id > msg.id && !isVoicePlayed(it.id) }
        voiceQueueIndex = 0
        playNextVoice(token, groupId)
    }

    fun playNextVoice(token: String, groupId: Int) {
        val msg = voiceQueue.getOrNull(voiceQueueIndex) ?: return stopVoicePlayback()
        val fileId = msg.fileId ?: msg.content
        voicePlayingId = msg.id; voiceCurrentMsgId = msg.id; voicePaused = false
        viewModelScope.launch { playNextVoiceFile(groupId, token, fileId, msg) }
    }

    fun stopVoicePlayback() {
        try { voiceMediaPlayer?.release() } catch (_: Exception) {}
        voiceMediaPlayer = null
        voicePlayingId = null; voiceCurrentMsgId = null; voicePaused = false
        voicePausePosition = 0
        voiceQueue = emptyList(); voiceQueueIndex = 0
    }

    fun stopVoiceQueueIfPlaying() { if (voicePlayingId != null) stopVoicePlayback() }

    fun resetPlayedVoices() = stopVoicePlayback()

    fun markVoicePlayed(id: Int, posMs: Int = -1, totalMs: Int = -1) {
        try { db()?.markVoicePlayed(id, posMs, totalMs) } catch (_: Exception) {}
    }

    fun isVoicePlayed(id: Int): Boolean = try { db()?.isVoicePlayed(id) ?: false } catch (_: Exception) { false }

    fun getVoiceRemainSec(id: Int): Int = try { db()?.getVoiceRemainSec(id) ?: -1 } catch (_: Exception) { -1 }

    // ── conversations ──
    fun deleteConversation(conv: Conversation, onDone: (Boolean) -> Unit = deleteConversationDone) =
        launchWithToken { deleteConversationAndNotify(conv, it, onDone) }

    fun removeConversationLocal(conv: Conversation, onDone: (Boolean) -> Unit) =
        launchWithToken { removeConversationLocal(it, conv, onDone) }

    fun clearConversation(groupId: Int, onResult: (Boolean) -> Unit = ClearConversationNoOp) =
        launchWithToken { clearConversationAndRefresh(it, groupId, onResult) }

    fun pinConversation(groupId: Int, pinned: Boolean, onDone: (Boolean) -> Unit = PinConversationDone) =
        launchWithToken { pinConversationBody(it, groupId, pinned, onDone) }

    fun setConversationBg(groupId: Int, bg: String?, onResult: (Boolean) -> Unit = noOpBooleanCallback) {
        setConversationBg(token ?: return, groupId, bg, onResult)
    }

    // ── friends ──
    fun searchUsers(keyword: String, onResult: (List<Friend>) -> Unit) =
        launchWithToken { com.solrinex.app.viewmodel.searchUsers(it, keyword, onResult) }

    fun sendFriendRequest(username: String, message: String = "", onResult: (Boolean, String) -> Unit = SendFriendRequestAction) =
        launchWithToken { com.solrinex.app.viewmodel.sendFriendRequest(it, username, message, onResult) }

    fun acceptRequest(requestId: Int, onResult: () -> Unit = AcceptRequestNoOp) =
        launchWithToken { acceptRequestAndRefresh(it, requestId, onResult) }

    fun rejectRequest(reqId: Int, onDone: () -> Unit = {}) = launchWithToken { rejectRequest(it, reqId, onDone) }

    fun loadFriendDetail(friendId: Int, onResult: (Friend?) -> Unit) = launchWithToken { loadFriendDetailJob(it, friendId, onResult) }

    fun updateFriendRemark(friendId: Int, remark: String, phone: String, onDone: (Boolean) -> Unit = updateFriendRemarkBlock) =
        launchWithToken { runFriendRemarkUpdate(it, friendId, remark, phone, onDone) }

    fun blockFriend(friendId: Int, onResult: (Boolean) -> Unit = BlockFriendNoOp) =
        launchWithToken { blockFriendAndRefresh(it, friendId, onResult) }

    fun deleteFriend(friendId: Int, onDone: () -> Unit = DeleteFriendDone) =
        launchWithToken { deleteFriendCoroutine(it, friendId, onDone) }

    fun openPrivateChat(peerId: Int, peerName: String, onOpen: (Conversation) -> Unit) =
        launchWithToken { openPrivateChatBody(it, peerId, peerName, onOpen) }

    // ── groups ──
    fun createGroup(name: String, memberIds: List<Int>, onDone: (Int?) -> Unit = createGroupDone) =
        launchWithToken { createGroupAndNotify(it, name, memberIds, onDone) }

    fun dismissGroup(groupId: Int, onDone: () -> Unit) = launchWithToken { dismissGroupCoroutine(it, groupId, onDone) }

    fun leaveGroup(groupId: Int, onLeft: () -> Unit = LeaveGroupCallback) = launchWithToken { leaveGroupJob(it, groupId, onLeft) }

    fun handleGroupInvite(gid: Int) = viewModelScope.launch { handleGroupInviteJob(token, gid) }

    fun setNickname(nickname: String) = launchWithToken { setNicknameBlock(it, currentGroup?.id, nickname) }

    fun removeJoinRequestNotices(groupId: Int) { joinRequestNotices = joinRequestNotices - groupId }

    // ── profile and settings ──
    fun setInvisible(on: Boolean) {
        AuthManager.invisible = on
        launchWithToken { setInvisibleBlock(it, on) }
    }

    fun updateNickname(nickname: String, onDone: (Boolean, String) -> Unit = ignoreNicknameResult) =
        launchWithToken { runNicknameUpdate(it, nickname, this, onDone) }

    fun updateAvatar(bytes: ByteArray, mimeType: String, onDone: (Boolean, String) -> Unit = ignoreAvatarResult) =
        launchWithToken { runAvatarUpdate(it, bytes, mimeType, this, onDone) }

    fun syncAllHistory() {
        val ctx = appContext ?: return
        if (syncingHistory) return
        syncingHistory = true; syncProgress = 0; syncMessage = null
        launchWithToken { t ->
            val total = kotlin.jvm.internal.Ref.IntRef()
            syncMessage = try {
                withContext(Dispatchers.IO) { syncAllHistoryBlock(t, this@ChatViewModel, ctx, total) }
                loadMessages()
                "同步完成，共 ${total.element} 条消息"
            } catch (e: Exception) { "同步失败: ${e.message}" }
            syncingHistory = false
        }
    }

    // ── banner and notices ──
    fun showBanner(msg: ChatMessage) { bannerMessage = msg }

    fun hideBanner() { bannerMessage = null }

    fun getUserName(uid: Int): String =
        friends.find { it.id == uid }?.displayName ?: members.find { it.id == uid }?.nickname
            ?: bannerMessage?.takeIf { it.senderId == uid }?.senderName ?: ""

    fun getUserAvatar(uid: Int): String = getUserName(uid).take(1).ifEmpty { "👤" }

    fun dismissKickedOut() { kickedOut = false }

    /** An administrator's clear request (clear_messages): "all" / "group" up to beforeId (all of them when <= 0), or "month" ("yyyy-MM"). */
    fun clearLocalMessages(scope: String, month: String, beforeId: Int, gid: Int) {
        try {
            when (scope) {
                "all" -> if (beforeId > 0) db()?.deleteAllBefore(beforeId) else db()?.clearAll()
                "group" -> if (beforeId > 0) db()?.deleteMessagesBefore(gid, beforeId) else db()?.deleteGroupMessages(gid)
                "month" -> if (month.isNotEmpty()) db()?.deleteMonthMessages(month)
            }
        } catch (_: Exception) {}
        messages = messages.filterNot {
            when (scope) {
                "all" -> beforeId <= 0 || it.id <= beforeId
                "group" -> it.groupId == gid && (beforeId <= 0 || it.id <= beforeId)
                "month" -> month.isNotEmpty() && it.time.startsWith(month)
                else -> false
            }
        }
        refreshConversations()
    }

    fun addSystemNotice(text: String) { systemNotices = systemNotices + (System.currentTimeMillis() to text) }

    fun deleteSystemNotice(ts: Long) { systemNotices = systemNotices.filter { it.first != ts } }

    fun clearSystemNotices() { systemNotices = emptyList() }

    // ── helpers of the pieces ──
    fun parseMsgTimeMs(time: String): Long =
        try { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time.take(19))?.time ?: 0L } catch (_: Exception) { 0L }

    fun joinStartMs(gid: Int): Long = AuthManager.getJoinStart(gid)

    /** 0: own message sent, 1: message received. */
    fun playTone(kind: Int) {
        try {
            ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60)
                .startTone(if (kind == 0) ToneGenerator.TONE_PROP_ACK else ToneGenerator.TONE_PROP_BEEP, 120)
        } catch (_: Exception) {}
    }
}
