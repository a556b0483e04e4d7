package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.solrinex.app.cache.DrawCache
import com.solrinex.app.cache.ModuleCache
import com.solrinex.app.model.AiAccuracy
import com.solrinex.app.model.AiPredictData
import com.solrinex.app.model.AiPredictRecord
import com.solrinex.app.model.AiPredictState
import com.solrinex.app.model.Draw
import com.solrinex.app.model.DrawHistoryItem
import com.solrinex.app.model.Jqs6Data
import com.solrinex.app.model.Jqs7Data
import com.solrinex.app.model.LaohuangliData
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.model.ModuleData
import com.solrinex.app.model.SegmentStat
import com.solrinex.app.model.SqptData
import com.solrinex.app.model.StatsData
import com.solrinex.app.model.ZodiacStatsData
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds the app's screen state. Each value has a private mutable flow and a public read-only
 * StateFlow view, so only this class can write it.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "LSG_VM"
    }

    /**
     * Both caches need the application context before any load reads from them, so they are set up
     * before the state below is built.
     */
    init { DrawCache.init(application); ModuleCache.init(application) }

    private val gson = Gson()

    // ==================== Draw StateFlows ====================
    private val _latestDraw = MutableStateFlow<Draw?>(null)
    val latestDraw: StateFlow<Draw?> = _latestDraw
    private val _allDraws = MutableStateFlow<List<Draw>>(emptyList())
    val allDraws: StateFlow<List<Draw>> = _allDraws
    private val _drawHistory = MutableStateFlow<List<DrawHistoryItem>>(emptyList())
    val drawHistory: StateFlow<List<DrawHistoryItem>> = _drawHistory
    private val _drawHistoryYear = MutableStateFlow(0)
    val drawHistoryYear: StateFlow<Int> = _drawHistoryYear
    private val _statsData = MutableStateFlow<StatsData?>(null)
    val statsData: StateFlow<StatsData?> = _statsData

    // ==================== Old Module StateFlows ====================
    private val _liuxiaoData = MutableStateFlow<ModuleData?>(null)
    val liuxiaoData: StateFlow<ModuleData?> = _liuxiaoData
    private val _pingteData = MutableStateFlow<ModuleData?>(null)
    val pingteData: StateFlow<ModuleData?> = _pingteData
    private val _szptData = MutableStateFlow<ModuleData?>(null)
    val szptData: StateFlow<ModuleData?> = _szptData
    private val _sqbkData = MutableStateFlow<ModuleData?>(null)
    val sqbkData: StateFlow<ModuleData?> = _sqbkData
    private val _laohuangliData = MutableStateFlow<LaohuangliData?>(null)
    val laohuangliData: StateFlow<LaohuangliData?> = _laohuangliData
    private val _ssPingteData = MutableStateFlow<ModuleData?>(null)
    val ssPingteData: StateFlow<ModuleData?> = _ssPingteData
    private val _ssSqbkData = MutableStateFlow<ModuleData?>(null)
    val ssSqbkData: StateFlow<ModuleData?> = _ssSqbkData
    private val _ss24mData = MutableStateFlow<LaohuangliData?>(null)
    val ss24mData: StateFlow<LaohuangliData?> = _ss24mData

    // ==================== New JQS Module StateFlows ====================
    private val _jqs7Data = MutableStateFlow<Jqs7Data?>(null)
    val jqs7Data: StateFlow<Jqs7Data?> = _jqs7Data
    private val _jqs6Data = MutableStateFlow<Jqs6Data?>(null)
    val jqs6Data: StateFlow<Jqs6Data?> = _jqs6Data
    private val _jqsSqptData = MutableStateFlow<SqptData?>(null)
    val jqsSqptData: StateFlow<SqptData?> = _jqsSqptData

    /**
     * Exposed read-only with its initial value of 0, 0.0 and false.
     */
    val jqsSqptAlert: StateFlow<Triple<Int, Double, Boolean>> = MutableStateFlow(Triple(0, 0.0, false))

    private val _aiPredictData = MutableStateFlow<AiPredictData?>(null)
    val aiPredictData: StateFlow<AiPredictData?> = _aiPredictData

    // Segment stats
    private val _segmentStats = MutableStateFlow<List<SegmentStat>?>(null)
    val segmentStats: StateFlow<List<SegmentStat>?> = _segmentStats
    private val _waveStats = MutableStateFlow<List<SegmentStat>?>(null)
    val waveStats: StateFlow<List<SegmentStat>?> = _waveStats
    private val _zodiacStats = MutableStateFlow<ZodiacStatsData?>(null)
    val zodiacStats: StateFlow<ZodiacStatsData?> = _zodiacStats

    // Refresh trigger
    private val _betRefreshTrigger = MutableStateFlow(0)
    val betRefreshTrigger: StateFlow<Int> = _betRefreshTrigger

    // Loading / Error
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage

    // Live polling StateFlows
    private var livePollingJob: Job? = null
    private val _liveDraw = MutableStateFlow<LiveDrawResult?>(null)
    val liveDraw: StateFlow<LiveDrawResult?> = _liveDraw
    private val _isLivePolling = MutableStateFlow(false)
    val isLivePolling: StateFlow<Boolean> = _isLivePolling
    private val _specialArrived = MutableStateFlow(false)
    val specialArrived: StateFlow<Boolean> = _specialArrived
    private val _liveFinished = MutableStateFlow(false)
    val liveFinished: StateFlow<Boolean> = _liveFinished
    private val _liveDrawCompleted = MutableStateFlow(false)
    val liveDrawCompleted: StateFlow<Boolean> = _liveDrawCompleted
    private val _justFinishedDraw = MutableStateFlow(false)
    val justFinishedDraw: StateFlow<Boolean> = _justFinishedDraw

    private val _visibleModules = MutableStateFlow<Set<String>>(emptySet())
    val visibleModules: StateFlow<Set<String>> = _visibleModules

    // Profit result popup
    private val _profitPopup = MutableStateFlow<ProfitResult?>(null)
    val profitPopup: StateFlow<ProfitResult?> = _profitPopup

    // Registration approval popup
    private val _pendingApprovals = MutableStateFlow<List<PendingApproval>>(emptyList())
    val pendingApprovals: StateFlow<List<PendingApproval>> = _pendingApprovals
    private val shownApprovalIds = mutableSetOf<Int>()
    private var approvalCheckJob: Job? = null

    /**
     * Lists registrations awaiting approval. It quietly does nothing when no token is stored, when
     * the response is null or when success is false. Every error is only logged.
     */
    fun fetchPendingApprovals() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val token = AuthManager.token
                if (token.isNullOrEmpty()) return@launch
                val resp = ApiClient.getAuthRaw("/api/admin/pending-approvals", token)
                if (resp != null && resp.optBoolean("success")) {
                    val arr = resp.optJSONArray("data")
                    if (arr != null) {
                        // Missing keys give an id of 0, an empty username and null for the
                        // optional text fields.
                        val list = (0 until arr.length()).map {
                            val o = arr.getJSONObject(it)
                            PendingApproval(
                                id = o.optInt("id"),
                                userId = o.optInt("user_id"),
                                username = o.optString("username"),
                                nickname = o.optString("nickname", null),
                                email = o.optString("email", null),
                                phone = o.optString("phone", null),
                                createdAt = o.optString("created_at", null)
                            )
                        }
                        // Only approvals not yet shown to the user
                        val newItems = list.filter { it.id !in shownApprovalIds }
                        // The list is only replaced when something new arrives. An empty or fully
                        // seen response leaves the current popup list untouched.
                        if (newItems.isNotEmpty()) {
                            _pendingApprovals.value = newItems
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "fetchPendingApprovals error: ${e.message}")
            }
        }
    }

    /**
     * Clears the visible list but keeps shownApprovalIds, so approvals already seen stay hidden if
     * checking starts again.
     */
    fun stopApprovalCheck() {
        approvalCheckJob?.cancel()
        approvalCheckJob = null
        _pendingApprovals.value = emptyList()
    }

    /**
     * Sends the approval and maps the HTTP code to a message for the caller. A code of 0 means the
     * request never reached the server.
     */
    fun approveRegistration(approvalId: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val token = AuthManager.token ?: run { onResult(false, "未登录"); return@launch }
                val body = org.json.JSONObject().apply { put("id", approvalId) }
                val code = ApiClient.postWithAuthCode("/api/admin/approve-registration", token, body)
                when (code) {
                    in 200..299 -> {
                        withContext(Dispatchers.Main) { onResult(true, "已通过") }
                        // Runs after the callback, in its own coroutine, so the caller is not held
                        // up by the list refresh.
                        fetchPendingApprovals()
                    }
                    401 -> {
                        // The session is only dropped if a token is still present. When it has
                        // already been cleared, the failure is just reported.
                        val token = AuthManager.token
                        if (!token.isNullOrEmpty()) AuthManager.handle401()
                        withContext(Dispatchers.Main) { onResult(false, "登录已过期") }
                    }
                    403 -> withContext(Dispatchers.Main) { onResult(false, "无权操作") }
                    404 -> withContext(Dispatchers.Main) { onResult(false, "审批记录不存在") }
                    500 -> withContext(Dispatchers.Main) { onResult(false, "服务器错误") }
                    0 -> withContext(Dispatchers.Main) { onResult(false, "无法连接服务器，请检查网络") }
                    else -> withContext(Dispatchers.Main) { onResult(false, "服务器错误(code:$code)") }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onResult(false, e.message ?: "操作失败") }
            }
        }
    }

    /**
     * Mirrors approveRegistration against the reject endpoint, with the same code handling.
     */
    fun rejectRegistration(approvalId: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val token = AuthManager.token ?: run { onResult(false, "未登录"); return@launch }
                val body = org.json.JSONObject().apply { put("id", approvalId) }
                val code = ApiClient.postWithAuthCode("/api/admin/reject-registration", token, body)
                when (code) {
                    in 200..299 -> {
                        withContext(Dispatchers.Main) { onResult(true, "已拒绝") }
                        fetchPendingApprovals()
                    }
                    401 -> {
                        val token = AuthManager.token
                        if (!token.isNullOrEmpty()) AuthManager.handle401()
                        withContext(Dispatchers.Main) { onResult(false, "登录已过期") }
                    }
                    403 -> withContext(Dispatchers.Main) { onResult(false, "无权操作") }
                    404 -> withContext(Dispatchers.Main) { onResult(false, "审批记录不存在") }
                    500 -> withContext(Dispatchers.Main) { onResult(false, "服务器错误") }
                    0 -> withContext(Dispatchers.Main) { onResult(false, "无法连接服务器，请检查网络") }
                    else -> withContext(Dispatchers.Main) { onResult(false, "服务器错误(code:$code)") }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { onResult(false, e.message ?: "操作失败") }
            }
        }
    }

    /**
     * Records the ids now on screen so later fetches filter them out. The set lives in memory
     * only, so the ids are shown again once this view model is recreated.
     */
    fun markApprovalsShown() {
        for (p in _pendingApprovals.value) shownApprovalIds.add(p.id)
        _pendingApprovals.value = emptyList()
    }

    // ==================== In-memory cache with timestamps ====================
    private val CACHE_TTL_MS = 300_000L  // 5 min TTL
    private val moduleLoadTimes = mutableMapOf<String, Long>()

    // ==================== Live Polling + App State ====================
    private val _isLiveOnHome = MutableStateFlow(false)
    val isLiveOnHome: StateFlow<Boolean> = _isLiveOnHome

    // ==================== Data Source URLs (draw data only) ====================
    private val sourceUrls = listOf(
        "https://amkj601-888.kjamzdsfdfdx.com/php/data.txt",
        "https://amkj340-888.kjamzdsfdfdx.com:8090/php/data.txt"
    )

    // HTML sources
    private val htmlSourceUrls = listOf(
        "https://kj.123pmz.com/kj/",
        "https://kj.123720c.com/kj/",
        "https://kj.616363.com/kj/"
    )

    // Dynamic list of all source keys (computed lazily after URLs defined)
    val allSourceKeys: List<String> by lazy {
        // Keys follow list positions. Two data URLs and three HTML URLs give data_0, data_1,
        // html_0, html_1, html_2 and backend, six keys in all. Reordering or inserting a URL
        // therefore moves which cache entry a source maps to.
        val dataKeys = sourceUrls.indices.map { "data_$it" }
        val htmlKeys = htmlSourceUrls.indices.map { "html_$it" }
        dataKeys + htmlKeys + listOf("backend")
    }

    // In-memory cache per data source
    private val sourceCaches = ConcurrentHashMap<String, DrawParsed>()

    /**
     * 60_000 ms is 60 seconds.
     */
    private val sourceTimeoutMs = 60_000L

    // ==================== Test/Simulation ====================
    private val _testModeEnabled = MutableStateFlow(false)
    val testModeEnabled: StateFlow<Boolean> = _testModeEnabled
    private var simPollingJob: kotlinx.coroutines.Job? = null
    private val _simMode = MutableStateFlow(false)
    val simMode: StateFlow<Boolean> = _simMode
    private val _simPhase = MutableStateFlow("idle")
    val simPhase: StateFlow<String> = _simPhase
    private val _userRole = MutableStateFlow("user")
    val userRole: StateFlow<String> = _userRole

    private val _refreshMessage = MutableStateFlow<String?>(null)
    val refreshMessage: StateFlow<String?> = _refreshMessage
    /**
     * Starts at 18 periods.
     */
    private val _excludePeriods = MutableStateFlow(18)
    val excludePeriods: StateFlow<Int> = _excludePeriods

    // AI prediction
    private val _aiPredictState = MutableStateFlow<AiPredictState>(AiPredictState.Loading)
    val aiPredictState: StateFlow<AiPredictState> = _aiPredictState
    private val _aiAccuracy = MutableStateFlow<AiAccuracy?>(null)
    val aiAccuracy: StateFlow<AiAccuracy?> = _aiAccuracy
    private val _aiHistory = MutableStateFlow<List<AiPredictRecord>>(emptyList())
    val aiHistory: StateFlow<List<AiPredictRecord>> = _aiHistory

    // ==================== Segment Stats Cache ====================
    private var cachedTargetIssue = 0

    // ==================== Background Check ====================

    private var bgCheckJob: Job? = null
    private var lastDrawDate = 0
    private var segmentAlertShown = false

    private var homeLiveJob: Job? = null

}
