/*
 * Holds the app's screen state as StateFlows and fills it from the backend through ApiClient,
 * restoring draws and stat modules from DrawCache and ModuleCache first so screens have data
 * before the network answers. A live draw moves through layers: startBackgroundDrawCheck polls
 * /api/ws-live during a four-second soft window and hands over to startHomeLivePolling once
 * numbers for today's target issue appear, and finishLiveDraw waits for the result to reach
 * /api/latest before reloading everything. All of these loops share cachedTargetIssue,
 * lastDrawDate and the _simMode, _testModeEnabled and _liveDrawCompleted flags, which decide
 * whether the draw-time checks report true and how each loop ends. Simulation runs its own 500 ms
 * loop, started by startSimDraw, that drives the same overlay flows. Admin approval polling,
 * prediction filtering and the AI prediction screen are separate request-and-publish paths that
 * write their own flows.
 */
package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.solrinex.app.Constants
import com.solrinex.app.cache.DrawCache
import com.solrinex.app.cache.ModuleCache
import com.solrinex.app.model.AiAccuracy
import com.solrinex.app.model.AiPredictData
import com.solrinex.app.model.AiPredictRecord
import com.solrinex.app.model.AiPredictState
import com.solrinex.app.model.Draw
import com.solrinex.app.model.DrawHistoryItem
import com.solrinex.app.model.Jqs6Data
import com.solrinex.app.model.Jqs6Record
import com.solrinex.app.model.Jqs7Data
import com.solrinex.app.model.Jqs7Record
import com.solrinex.app.model.LaohuangliData
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.model.ModuleData
import com.solrinex.app.model.ModuleStats
import com.solrinex.app.model.SegmentStat
import com.solrinex.app.model.SqptData
import com.solrinex.app.model.SqptGroup
import com.solrinex.app.model.StatsData
import com.solrinex.app.model.VersionInfo
import com.solrinex.app.model.ZodiacStatsData
import com.solrinex.app.network.ApiClient
import com.solrinex.app.ui.theme.AuthManager
import java.util.Calendar
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Work started from the non-suspend entry points runs in viewModelScope and is cancelled when the
 * ViewModel is cleared; suspend loaders such as loadLiuxiao run in whatever coroutine calls them.
 */
class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "LSG_VM"
        /**
         * The only use is apiGet's pause before its second attempt.
         */
        private const val BETWEEN_MODULES_DELAY_MS = 1000L
    }

    /**
     * Both caches are set up with the application context here, before loadAll or loadAllDraws can
     * read them.
     */
    init { DrawCache.init(application); ModuleCache.init(application) }

    /**
     * One Gson instance serves every TypeToken-based parse in the class, including the reified
     * apiGetOnce.
     */
    internal val gson = Gson()

    // ==================== Draw StateFlows ====================
    private val _latestDraw = MutableStateFlow<Draw?>(null)
    val latestDraw: StateFlow<Draw?> = _latestDraw
    private val _allDraws = MutableStateFlow<List<Draw>>(emptyList())
    val allDraws: StateFlow<List<Draw>> = _allDraws
    internal val _drawHistory = MutableStateFlow<List<DrawHistoryItem>>(emptyList())
    val drawHistory: StateFlow<List<DrawHistoryItem>> = _drawHistory
    /**
     * Starts at 0, and loadDrawHistory reads it as its default year, so a call without a year
     * before setDrawHistoryYear passes year 0.
     */
    internal val _drawHistoryYear = MutableStateFlow(0)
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

    // 提示状态三元组（整数 / 比率 / 标志）
    private val _jqsSqptAlert = MutableStateFlow(Triple(0, 0.0, false))
    val jqsSqptAlert: StateFlow<Triple<Int, Double, Boolean>> = _jqsSqptAlert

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
    /**
     * Set true when a draw has six numbers and a special (or the simulation pauses), so the
     * overlay can play its final effect before finishLiveDraw clears it.
     */
    private val _specialArrived = MutableStateFlow(false)
    val specialArrived: StateFlow<Boolean> = _specialArrived
    private val _liveFinished = MutableStateFlow(false)
    val liveFinished: StateFlow<Boolean> = _liveFinished
    /**
     * Once true, isDrawTime, isHardDrawTime and isSoftDrawTime all return false; it is cleared by
     * checkNewDayReset on a new day, by checkTestModeStatus when simulation is off, and by
     * startSimDraw and stopSimDraw.
     */
    private val _liveDrawCompleted = MutableStateFlow(false)
    val liveDrawCompleted: StateFlow<Boolean> = _liveDrawCompleted
    /**
     * Set only after finishLiveDraw confirms the draw landed; refreshOnResume clears it.
     */
    private val _justFinishedDraw = MutableStateFlow(false)
    val justFinishedDraw: StateFlow<Boolean> = _justFinishedDraw

    /**
     * Filled by loadVisibleModules with the module_key values the backend returns for the current
     * role; empty until the first successful load.
     */
    private val _visibleModules = MutableStateFlow<Set<String>>(emptySet())
    val visibleModules: StateFlow<Set<String>> = _visibleModules

    // Profit result popup
    internal val _profitPopup = MutableStateFlow<ProfitResult?>(null)
    val profitPopup: StateFlow<ProfitResult?> = _profitPopup

    // Registration approval popup
    internal val _pendingApprovals = MutableStateFlow<List<PendingApproval>>(emptyList())
    val pendingApprovals: StateFlow<List<PendingApproval>> = _pendingApprovals
    /**
     * Ids added by markApprovalsShown are filtered out of every later fetch, so an approval
     * already shown is not offered again by this ViewModel.
     */
    internal val shownApprovalIds = mutableSetOf<Int>()
    private var approvalCheckJob: Job? = null

    /**
     * Asks the admin endpoint for registrations awaiting approval and publishes those not yet
     * shown; it returns at once because the request runs in its own IO job.
     */
    fun fetchPendingApprovals() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val token = AuthManager.token
                // Without a token nothing is requested and the current list stays as it is.
                if (token.isNullOrEmpty()) return@launch
                val resp = ApiClient.getAuthRaw("/api/admin/pending-approvals", token)
                // A null response or success=false also leaves the previous list in place; only a
                // successful response with a data array replaces it.
                if (resp != null && resp.optBoolean("success")) {
                    val arr = resp.optJSONArray("data")
                    if (arr != null) {
                        // Each array element becomes one PendingApproval; a malformed element
                        // throws, which drops the whole response into the catch below.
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
                        // Replaced on every response, so approvals handled since (approved or
                        // rejected here) leave the popup list.
                        _pendingApprovals.value = newItems
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, "fetchPendingApprovals error: ${e.message}")
            }
        }
    }

    /** Checks for registrations awaiting approval now and then every minute, until stopApprovalCheck. */
    fun startApprovalCheck() {
        // Cancelling first keeps a single checking loop even when this is called repeatedly.
        approvalCheckJob?.cancel()
        approvalCheckJob = viewModelScope.launch {
            // fetchPendingApprovals starts its own job and returns immediately, so the minute is
            // counted from each launch, not from each response, and a slow request can still be
            // running when the next one starts.
            while (isActive) { fetchPendingApprovals(); delay(60_000) }
        }
    }

    fun stopApprovalCheck() {
        approvalCheckJob?.cancel()
        approvalCheckJob = null
        // Clearing the list hides any open popup; shownApprovalIds is kept, so stopping and
        // restarting does not show handled items again.
        _pendingApprovals.value = emptyList()
    }

    /**
     * Posts the approval id and turns the returned status into a callback: 2xx is success, 401 may
     * trigger AuthManager.handle401, and 403, 404, 500, 0 and other codes each get their own
     * message.
     */
    fun approveRegistration(approvalId: Int, onResult: (Boolean, String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val token = AuthManager.token ?: run { onResult(false, "未登录"); return@launch }
                val body = org.json.JSONObject().apply { put("id", approvalId) }
                // The status code is the whole outcome here; 0 is reported as a connection
                // failure.
                val code = ApiClient.postWithAuthCode("/api/admin/approve-registration", token, body)
                when (code) {
                    in 200..299 -> {
                        withContext(Dispatchers.Main) { onResult(true, "已通过") }
                        // Refetching after the callback replaces the popup list with the server's
                        // current pending items, so the approved entry disappears on the next
                        // response.
                        fetchPendingApprovals()
                    }
                    401 -> {
                        // The token is read again so handle401 runs only while one is still
                        // stored; if it has already been cleared, the 401 is just reported as an
                        // expired login.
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
     * Same flow and status mapping as approveRegistration, against the reject endpoint and with
     * its own success text.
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
                        // As in approveRegistration, the refetch makes the rejected entry drop out
                        // of the popup list.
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
     * Records every id currently on screen and empties the list; the next fetch, at most a minute
     * later under startApprovalCheck, leaves those ids out.
     */
    fun markApprovalsShown() {
        for (p in _pendingApprovals.value) shownApprovalIds.add(p.id)
        _pendingApprovals.value = emptyList()
    }

    // ==================== In-memory cache with timestamps ====================
    private val CACHE_TTL_MS = 300_000L  // 5 min TTL
    /**
     * Maps a module key to the System.currentTimeMillis() of its last load; entries change only
     * through markModuleLoaded and clearModuleFresh.
     */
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
        val dataKeys = sourceUrls.indices.map { "data_$it" }
        val htmlKeys = htmlSourceUrls.indices.map { "html_$it" }
        dataKeys + htmlKeys + listOf("backend")
    }

    // In-memory cache per data source
    internal val sourceCaches = ConcurrentHashMap<String, DrawParsed>()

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


    // ── 模块缓存：记录每个模块的加载时间，TTL 内视为新鲜 ──
    internal fun isModuleFresh(key: String): Boolean {
        // A key never marked has no entry and counts as stale.
        val loadedAt = moduleLoadTimes[key] ?: return false
        // With CACHE_TTL_MS at 300,000: loaded at 1,000,000 ms, the key is fresh at 1,299,999 and
        // stale from 1,300,000 on.
        return System.currentTimeMillis() - loadedAt < CACHE_TTL_MS
    }

    internal fun markModuleLoaded(key: String) {
        moduleLoadTimes[key] = System.currentTimeMillis()
    }

    /**
     * Used by refreshAllStatModules so every module counts as stale before the forced reload.
     */
    private fun clearModuleFresh() {
        moduleLoadTimes.clear()
    }

    /**
     * Returns the role reported by /api/test-mode/status and stores it both in _userRole and in
     * AuthManager; without a token it returns "user" without touching either store.
     */
    suspend fun refreshRole(): String {
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val token = com.solrinex.app.ui.theme.AuthManager.token
                if (token.isNullOrEmpty()) return@withContext "user"
                val result = com.solrinex.app.network.ApiClient.getAuthRaw("/api/test-mode/status", token)
                // A null response or a missing data object also yields "user", and that value is
                // then written to both places.
                val role = result?.optJSONObject("data")?.optString("role", "user") ?: "user"
                _userRole.value = role
                com.solrinex.app.ui.theme.AuthManager.userRole = role
                role
            } catch (e: Exception) {
                android.util.Log.w("LSG_VM", "refreshRole: ${e.message}")
                // On an exception the stored AuthManager role is returned instead, and _userRole
                // keeps its previous value.
                com.solrinex.app.ui.theme.AuthManager.userRole ?: "user"
            }
        }
    }

    /**
     * Reads the test-mode switch, role and access flag in one request; simulation is turned on
     * only when test_mode and can_access are both true, and any other combination turns it off and
     * reopens today's live draw by clearing _liveDrawCompleted.
     */
    fun checkTestModeStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val userId = com.solrinex.app.ui.theme.AuthManager.token
                if (userId.isNullOrEmpty()) { android.util.Log.w("LSG_VM", "checkTestModeStatus: no token"); return@launch }
                val result = com.solrinex.app.network.ApiClient.getAuthRaw("/api/test-mode/status", userId)
                if (result != null && result.optBoolean("success")) {
                    val data = result.optJSONObject("data")
                    if (data != null) {
                        // test_mode and role are written before the branch, so the simulation
                        // decision below uses the value just received.
                        _testModeEnabled.value = data.optBoolean("test_mode", false)
                        // 直接从API读取角色
                        _userRole.value = data.optString("role", "user")
                        com.solrinex.app.ui.theme.AuthManager.userRole = data.optString("role", "user")
                        val canAccess = data.optBoolean("can_access", false)
                        // 只要测试模式开关开+有权限 → 强制模拟模式（适用于所有角色）
                        if (_testModeEnabled.value && canAccess) {
                            _simMode.value = true  // 开关开 = 走模拟流程
                        } else {
                            // Turning simulation off here also resets the completed flag, so
                            // isDrawTime can report true again within the same day's window.
                            _simMode.value = false
                            // 重置开奖完成标记
                            _liveDrawCompleted.value = false
                        }
                        android.util.Log.d("LSG_VM", "TestMode: enabled=${_testModeEnabled.value}, role=${_userRole.value}, simMode=${_simMode.value}")
                        // Visible modules are reloaded only after a successful status response,
                        // which is also when the role may have changed.
                        loadVisibleModules()
                    }
                }
            } catch (e: Exception) {
                android.util.Log.w("LSG_VM", "checkTestModeStatus: ${e.message}")
            }
        }
    }

    // 从后台加载当前角色的可见模块列表
    fun loadVisibleModules() {
        // Builds the visible-module set from the module_key of every element in data and replaces
        // the previous set in one assignment.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val token = com.solrinex.app.ui.theme.AuthManager.token
                if (token.isNullOrEmpty()) { return@launch }
                val result = com.solrinex.app.network.ApiClient.getAuthRaw("/api/auth/visible-modules", token)
                if (result != null && result.optBoolean("success")) {
                    val arr = result.optJSONArray("data")
                    if (arr != null) {
                        val set = mutableSetOf<String>()
                        for (i in 0 until arr.length()) {
                            val item = arr.getJSONObject(i)
                            set.add(item.optString("module_key"))
                        }
                        // A failed request, success=false or a missing data array leaves the
                        // previous set untouched.
                        _visibleModules.value = set
                        android.util.Log.d("LSG_VM", "VisibleModules: $set")
                    }
                }
            } catch (e: Exception) {
                android.util.Log.w("LSG_VM", "loadVisibleModules: ${e.message}")
            }
        }
    }

    // ── 开奖时间判定 ── 按硬触发/软触发窗口分层：
    // 硬触发窗口 77620~77760
    // 软触发窗口 77616~77620（不含 77620）
    // 已开完（_liveDrawCompleted=true）或模拟模式 → false
    // 测试模式开关开 → true
    fun isDrawTime(): Boolean {
        // The order matters: completion wins over simulation, and simulation wins over the test
        // switch, so test mode reports true only while the draw is not completed and simulation is
        // off.
        if (_liveDrawCompleted.value) return false  // 已开完 → false
        if (_simMode.value) return false             // 模拟模式 → false
        if (_testModeEnabled.value) return true      // 测试模式开关开 → true
        // Uses the device's local clock and default time zone.
        val now = Calendar.getInstance()
        // Seconds since midnight: 21:34:00 is 21*3600 + 34*60 = 77640, inside 77620..77760, so the
        // result is true; 21:36:01 is 77761 and gives false.
        val secOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 +
                now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)
        // 生产窗口：21:33:40 ~ 21:36:00（77620~77760）
        return secOfDay in 77620..77760
    }

    /** 硬触发窗口：77620~77760（21:33:40~21:36:00） */
    fun isHardDrawTime(): Boolean {
        // Same checks and window as isDrawTime, so the two always agree.
        if (_liveDrawCompleted.value) return false
        if (_simMode.value) return false
        if (_testModeEnabled.value) return true
        val now = Calendar.getInstance()
        val secOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 +
                now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)
        return secOfDay in 77620..77760
    }

    /** 软触发窗口：77616~77620（21:33:36~21:33:40，不含结束秒） */
    fun isSoftDrawTime(): Boolean {
        // Same precedence as isDrawTime; with the test switch on this reports true at any time,
        // which keeps startBackgroundDrawCheck's loop running until it succeeds or the overlay
        // opens.
        if (_liveDrawCompleted.value) return false  // 已开完 → false
        if (_simMode.value) return false             // 模拟模式 → false
        if (_testModeEnabled.value) return true      // 测试模式开关开 → true
        val now = Calendar.getInstance()
        val secOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 +
                now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)
        // A four-second window: 21:33:36 is 77616 and the last second included is 21:33:39
        // (77619), because until excludes 77620.
        return secOfDay in 77616 until 77620
    }

    /**
     * Watches /api/ws-live once a second during the soft window and, as soon as numbers for
     * today's issue arrive, publishes them and hands over to startHomeLivePolling.
     */
    fun startBackgroundDrawCheck() {
        // A check already running is left alone, so repeated calls do not start parallel loops.
        if (bgCheckJob?.isActive == true) return
        // Outside the soft window nothing starts; a call at 21:33:35 does nothing and must be made
        // again.
        if (!isSoftDrawTime()) return

        // No check while the overlay loop already owns polling or after today's draw is completed.
        if (_isLivePolling.value || _liveDrawCompleted.value) return  // 全屏或开完后不轮询
        // Day of year from the local calendar. For example, day 45 of 2026 gives a target issue of
        // 2026045.
        lastDrawDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // 目标期号 = 年份*1000 + 当年第几天
        cachedTargetIssue = lastDrawDate + Calendar.getInstance().get(Calendar.YEAR) * 1000

        // Each pass re-checks the window and the overlay flag before making a request.
        bgCheckJob = viewModelScope.launch(Dispatchers.IO) {
            android.util.Log.d("LSG_VM", "BgDrawCheck: START (软触发，后端轮询)")
            var failCount = 0
            while (isActive) {
                // Leaving the soft window, at 21:33:40 in production, ends this loop; isDrawTime
                // covers the period after that.
                if (!isSoftDrawTime()) {
                    android.util.Log.d("LSG_VM", "BgDrawCheck: 软触发窗口结束，退出（等待硬触发）")
                    break
                }
                // The overlay loop may have been started elsewhere meanwhile; from then on it
                // handles /api/ws-live alone.
                if (_isLivePolling.value) {  // 已进全屏
                    android.util.Log.d("LSG_VM", "BgDrawCheck: 已进入全屏，退出")
                    break
                }

                // success becomes true only when a usable snapshot was published; a request error
                // counts as false and the loop retries.
                val success = try {
                    val json = ApiClient.getRaw("/api/ws-live").getOrNull()
                    // parseBackendLive returns null for success=false, a missing data object or a
                    // null issue, which all count as no data.
                    val snap = if (json != null) parseBackendLive(json) else null
                    var ok = false
                    if (snap != null && snap.numbers.isNotEmpty()) {
                        // 真实模式下期号未到目标期 → 忽略，等下一轮
                        val isOldCode = !_testModeEnabled.value && !_simMode.value && snap.issue < cachedTargetIssue
                        if (!isOldCode) {
                            ok = true
                            android.util.Log.d("LSG_VM", "BgDrawCheck: 拿到首球 ${snap.numbers.first()}，触发全屏")
                            // 推送 liveDraw（期号去掉年份前缀）
                            var expect = snap.issue.toString()
                            // A seven-digit issue loses its year: "2026045" becomes "045", which
                            // toIntOrNull below turns into 45.
                            if (expect.length >= 7) expect = expect.substring(4)
                            // Only the regular numbers are pushed here; the special is not
                            // appended, unlike the overlay loop, which adds it as the last element
                            // once it is known.
                            _liveDraw.value = LiveDrawResult(
                                issue = expect,
                                numbers = snap.numbers.map { it.toString() },
                                date = snap.drawDate,
                                source = "backend"
                            )
                            // 同步更新 latestDraw
                            _latestDraw.value = Draw(
                                issue = expect.toIntOrNull() ?: 0,
                                date = snap.drawDate,
                                numbers = snap.numbers,
                                special = snap.special,
                                zodiac = if (snap.special > 0) Constants.getZodiac(snap.special) else null
                            )
                            // 启动全屏轮询
                            startHomeLivePolling()
                        }
                    }
                    // The try expression yields ok as the value of success.
                    ok
                } catch (e: Exception) {
                    // The counter only numbers the log lines; there is no failure limit, since the
                    // end of the window stops the loop.
                    failCount++
                    android.util.Log.w("LSG_VM", "BgDrawCheck: 请求失败 #$failCount - ${e.message}")
                    false
                }
                // 拿无意义（数字空/忽略）或失败 → 静默等下个 1000ms 重试
                // 拿有意义 → break 退出轮询，全屏轮询接手
                if (success) break
                // One second between attempts, whether the last one failed or found no usable
                // data.
                kotlinx.coroutines.delay(1000)
            }
        }
    }

    /**
     * 停止定时后台检测
     */
    fun stopBackgroundDrawCheck() {
        // Cancels only this check; a loop it already handed over to startHomeLivePolling keeps
        // running.
        bgCheckJob?.cancel()
        bgCheckJob = null
    }

    /**
     * 计算距离下一期开奖的秒数
     * 开奖时间: 每天 21:33:40
     * 返回0表示测试模式或模拟模式已开启，不显示倒计时
     */
    fun getNextDrawCountdown(): Long {
        // 测试模式或模拟模式下不计算倒计时
        if (_testModeEnabled.value || _simMode.value) return 0

        // Counts seconds to the next 21:33:40 local time: at 20:33:40 it returns 3600, and at
        // 21:33:41 the target moves to tomorrow and it returns 86399 on a day without a clock
        // change.
        val now = Calendar.getInstance()
        val drawTime = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 21)
            set(Calendar.MINUTE, 33)
            set(Calendar.SECOND, 40)
            set(Calendar.MILLISECOND, 0)
        }
        // after is strict, so at exactly 21:33:40.000 today's time is kept and the result is 0;
        // half a second later it already points to tomorrow.
        if (now.after(drawTime)) {
            drawTime.add(Calendar.DAY_OF_MONTH, 1)
        }
        // Integer division drops the fraction, so 1.9 seconds left reads as 1.
        val diff = (drawTime.timeInMillis - now.timeInMillis) / 1000
        return diff
    }

    // setExcludePeriods: 更新隐藏期数，范围限定在1-100期
    fun setExcludePeriods(value: Int) {
        // Values outside the range are clamped: 0 becomes 1 and 250 becomes 100.
        _excludePeriods.value = value.coerceIn(1, 100)
    }

    /**
     * 第一阶段：先从本地缓存恢复首页与各模块数据，再加载首页数据；
     * 第二阶段：预加载第一个统计模块（六肖）。
     */
    fun loadAll() {
        // Phase one restores the cached stats and eight modules, then loads the latest draw and
        // the draw list in parallel; phase two starts only after both finish and loads liuxiao.
        Log.d("LSG_VM", "loadAll: START - Phase 1: homepage data")
        viewModelScope.launch {
            _isLoading.value = true
            // Cached values go out first so screens show data before any request returns; stats
            // come only from this cache here, because loadAll never calls loadStats.
            ModuleCache.loadStatsData()?.let {
                _statsData.value = it
                Log.d("LSG_VM", "loadAll: stats from cache (instant)")
            }
            // Each cached module is published only if present; a missing entry leaves the flow as
            // it was, which after refreshAll means null.
            ModuleCache.loadModuleData("cached_liuxiao")?.let { _liuxiaoData.value = it }
            ModuleCache.loadModuleData("cached_pingte")?.let { _pingteData.value = it }
            ModuleCache.loadModuleData("cached_szpt")?.let { _szptData.value = it }
            ModuleCache.loadModuleData("cached_sqbk")?.let { _sqbkData.value = it }
            ModuleCache.loadLaohuangliData("cached_laohuangli")?.let { _laohuangliData.value = it }
            ModuleCache.loadModuleData("cached_ss_pingte")?.let { _ssPingteData.value = it }
            ModuleCache.loadModuleData("cached_ss_sqbk")?.let { _ssSqbkData.value = it }
            ModuleCache.loadLaohuangliData("cached_ss_24m")?.let { _ss24mData.value = it }

            // coroutineScope waits for both children, so _isLoading stays true until the latest
            // draw and the list have both been tried.
            coroutineScope {
                launch { loadLatest() }
                launch { loadAllDraws() }
            }
            // Cleared even when both loads failed; their errors go to _errorMessage instead.
            _isLoading.value = false
            Log.d("LSG_VM", "loadAll: Phase 1 DONE - homepage ready")

            Log.d("LSG_VM", "loadAll: Phase 2 - preloading first stat module (liuxiao)")
            // liuxiao starts only after the homepage data, so the first stat module does not
            // compete with them for the network.
            coroutineScope {
                launch { loadLiuxiao() }
            }
            Log.d("LSG_VM", "loadAll: Phase 2 DONE - first module preloaded")
        }
    }

    /**
     * Loads the other seven stat modules in parallel without consulting isModuleFresh; each writes
     * its own flow and cache entry as it finishes.
     */
    fun loadRemainingStatModules() {
        viewModelScope.launch {
            coroutineScope {
                launch { loadPingte() }
                launch { loadSzpt() }
                launch { loadSqbk() }
                launch { loadLaohuangli() }
                launch { loadSsPingte() }
                launch { loadSsSqbk() }
                launch { loadSs24m() }
            }
        }
    }

    /**
     * Clears every freshness stamp, then reloads all eight stat modules in parallel regardless of
     * age.
     */
    fun refreshAllStatModules() {
        clearModuleFresh()
        viewModelScope.launch {
            coroutineScope {
                launch { loadLiuxiao() }
                launch { loadPingte() }
                launch { loadSzpt() }
                launch { loadSqbk() }
                launch { loadLaohuangli() }
                launch { loadSsPingte() }
                launch { loadSsSqbk() }
                launch { loadSs24m() }
            }
        }
    }

    // 清空全部数据后重新加载
    fun refreshAll() {
        // Nulling first lets the UI show an empty state; loadAll then refills the stats and
        // modules from ModuleCache before any network response, so cached values usually come back
        // at once.
        _latestDraw.value = null
        _allDraws.value = emptyList()
        _statsData.value = null
        _liuxiaoData.value = null
        _pingteData.value = null
        _szptData.value = null
        _sqbkData.value = null
        _laohuangliData.value = null
        _ssPingteData.value = null
        _ssSqbkData.value = null
        _ss24mData.value = null
        loadAll()
    }

    /**
     * Clears the just-finished flag, then reloads the latest draw and the list one after another
     * before refreshing liuxiao and the segment stats.
     */
    fun refreshOnResume() {
        _justFinishedDraw.value = false
        viewModelScope.launch {
            // loadLatest stops the home overlay loop whenever it runs outside the draw window and
            // outside simulation.
            loadLatest()
            loadAllDraws()
            coroutineScope {
                launch { loadLiuxiao() }
                // loadSegmentStats launches its own job, so coroutineScope waits only for
                // loadLiuxiao.
                loadSegmentStats()
            }
        }
    }

    /**
     * Same two homepage loads as loadAll's first phase, without the cache restore or the
     * _isLoading flag.
     */
    fun silentRefresh() {
        viewModelScope.launch {
            coroutineScope {
                launch { loadLatest() }
                launch { loadAllDraws() }
            }
        }
    }

    /**
     * Fetches /api/segment-stats and publishes the data array as SegmentStat items; network
     * failures and exceptions are only logged, and a refused response keeps the old list.
     */
    fun loadSegmentStats() {
        viewModelScope.launch {
            try {
                val result = ApiClient.getRaw("/api/segment-stats")
                result.onSuccess { body ->
                    val json = JsonParser.parseString(body).asJsonObject
                    val success = json.get("success")
                    // A missing or false success field keeps the previously published list.
                    if (success != null && success.asBoolean) {
                        val dataArray: JsonArray? = json.get("data")?.asJsonArray
                        // When success is true but data is absent, an empty list replaces the old
                        // stats.
                        val list: List<SegmentStat> = if (dataArray != null) {
                            gson.fromJson<List<SegmentStat>>(
                                dataArray,
                                object : TypeToken<List<SegmentStat>>() {}.type
                            ) ?: emptyList()
                        } else {
                            emptyList()
                        }
                        _segmentStats.value = list
                        Log.d("LSG_VM", "号段统计加载成功: ${list.size}条")
                    } else {
                        Log.w("LSG_VM", "号段统计API返回失败")
                    }
                }
                result.exceptionOrNull()?.let { e ->
                    Log.w("LSG_VM", "号段统计加载失败: ${e.message}")
                }
            } catch (e: Exception) {
                Log.w("LSG_VM", "号段统计异常: ${e.message}")
            }
        }
    }

    // ========== 波色统计 ==========

    fun loadWaveStats() {
        // Same flow as loadSegmentStats for /api/wave-stats, publishing to _waveStats; data absent
        // with success=true also yields an empty list.
        viewModelScope.launch {
            try {
                val result = ApiClient.getRaw("/api/wave-stats")
                if (result.isSuccess) {
                    val json = JsonParser.parseString(result.getOrThrow()).asJsonObject
                    if (json.get("success")?.asBoolean == true) {
                        val segments = json.get("data")?.asJsonArray
                        val segmentList = if (segments != null) {
                            gson.fromJson<List<SegmentStat>>(segments, object : TypeToken<List<SegmentStat?>?>() {}.type) ?: emptyList()
                        } else {
                            emptyList()
                        }
                        _waveStats.value = segmentList
                        Log.d(TAG, "波色统计加载成功: " + segmentList.size + "条")
                    } else {
                        Log.w(TAG, "波色统计API返回失败")
                    }
                }
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "波色统计加载失败: " + it.message)
                }
            } catch (e: Exception) {
                Log.w(TAG, "波色统计异常: " + e.message)
            }
        }
    }

    // ========== 生肖统计 ==========

    fun loadZodiacStats() {
        // Fetches /api/zodiac-stats and maps its data object onto ZodiacStatsData with Gson
        // reflection.
        viewModelScope.launch {
            try {
                val result = ApiClient.getRaw("/api/zodiac-stats")
                if (result.isSuccess) {
                    val json = JsonParser.parseString(result.getOrThrow()).asJsonObject
                    if (json.get("success")?.asBoolean == true) {
                        val dataJson = json.get("data")
                        // Unlike the segment and wave loaders, a missing data field leaves the
                        // previous stats in place instead of clearing them.
                        if (dataJson != null) {
                            val data = gson.fromJson(dataJson, ZodiacStatsData::class.java)
                            _zodiacStats.value = data
                            Log.d(TAG, "生肖统计加载成功")
                        }
                    } else {
                        Log.w(TAG, "生肖统计API返回失败")
                    }
                }
                result.exceptionOrNull()?.let {
                    Log.w(TAG, "生肖统计加载失败: " + it.message)
                }
            } catch (e: Exception) {
                Log.w(TAG, "生肖统计异常: " + e.message)
            }
        }
    }

    /** 获取开奖列表（DB 模式），取期号最大的一期作为最新开奖 */
    internal suspend fun loadLatest() {
        // During the draw window or in simulation the live loops own _latestDraw, so this load is
        // skipped to avoid overwriting their values.
        if (isDrawTime() || _simMode.value) return
        // From here on the home overlay loop is cancelled and both live flags are cleared before
        // the request is made.
        stopHomeLivePolling()
        Log.d(TAG, "loadLatest: calling /api/latest (DB mode)")
        val result = ApiClient.getRaw("/api/latest")
        if (result.isSuccess) {
            val json = result.getOrThrow()
            try {
                val root = JsonParser.parseString(json).asJsonObject
                // getAsJsonArray returns null for a missing data field and throws for a non-array
                // one; the throw is caught below as a parse error.
                val dataArray = root.getAsJsonArray("data")
                if (dataArray != null && dataArray.size() > 0) {
                    val drawList = mutableListOf<Draw>()
                    for (i in 0 until dataArray.size()) {
                        val obj = dataArray[i].asJsonObject
                        // Missing fields default to issue 0, empty date, empty numbers, special 0
                        // and an empty zodiac, so one incomplete element does not drop the others.
                        drawList.add(Draw(
                            issue = obj.get("issue")?.asInt ?: 0,
                            date = obj.get("date")?.asString ?: "",
                            numbers = obj.get("numbers")?.asJsonArray?.map { it.asInt } ?: emptyList(),
                            special = obj.get("special")?.asInt ?: 0,
                            zodiac = obj.get("zodiac")?.asString ?: ""
                        ))
                    }
                    // The highest issue wins whatever the server's order: for issues 2026044 and
                    // 2026045 the latter is published. An empty array leaves the old value.
                    _latestDraw.value = drawList.maxByOrNull { it.issue }
                    Log.d(TAG, "loadLatest: got ${drawList.size} draws")
                }
            } catch (e: Exception) {
                Log.e(TAG, "loadLatest: parse error - ${e.message}")
            }
        }
        // Only a network failure sets the visible error message; a parse error above is just
        // logged.
        result.exceptionOrNull()?.let {
            Log.e(TAG, "loadLatest: FAILED - ${it.message}")
            _errorMessage.value = "加载开奖失败: ${it.message}"
        }
    }

    // ==================== Home live ====================

    fun startHomeLivePolling() {
        // A second call while the overlay is active does nothing, so there is at most one
        // homeLiveJob through this entry point.
        if (_isLiveOnHome.value) return
        _liveFinished.value = false
        _specialArrived.value = false
        // Recomputes today's target issue, for example 2026045 on day 45 of 2026, which the loop
        // uses to ignore results for earlier issues.
        lastDrawDate = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)
        // The target issue is the year times 1000 plus the day of year, so day 45 of 2026 gives
        // 2026045. Polled data for a lower issue is ignored unless simulation or test mode is on.
        cachedTargetIssue = lastDrawDate + java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) * 1000
        // 不重置已有数据，仅在无数据时放入占位
        if (_liveDraw.value == null || _liveDraw.value?.numbers?.isEmpty() == true) {
            // The placeholder carries the day of year as its issue, for example "45", with no
            // numbers and source "live", until real data arrive.
            _liveDraw.value = LiveDrawResult(
                java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR).toString(), emptyList(), "", "live"
            )
        }
        // Both flags stay true until the loop ends or stopHomeLivePolling clears them; while
        // _isLiveOnHome is true, new calls return early.
        _isLiveOnHome.value = true
        _isLivePolling.value = true

        // 直连后端取数据
        Log.d("LSG_VM", "HomeLivePolling: START (直连后端 /api/ws-live)")
        // Polls /api/ws-live every 200 ms in production or 500 ms in simulation and test mode,
        // updating _latestDraw and _liveDraw until the draw completes or the loop decides to stop.
        homeLiveJob = viewModelScope.launch(Dispatchers.IO) {
            var count = 0
            // Outside the draw window and outside simulation and test mode, the first three passes
            // only wait one second each without requesting.
            while (isActive) {
                // 非开奖时段且非模拟/测试：前3轮只等待1秒，不请求
                if (!isDrawTime() && !_simMode.value && !_testModeEnabled.value && count < 3) {
                    count++
                    delay(1000L)
                    continue
                }
                if (!isDrawTime() && !_simMode.value && !_testModeEnabled.value) {
                    // After those three seconds the loop exits only when the latest draw has an
                    // empty number list; with a null _latestDraw, or one that has numbers, it
                    // keeps polling.
                    if (count >= 3) {
                        // 仍无开奖数据则退出
                        if (_latestDraw.value?.numbers?.isEmpty() == true) {
                            Log.d("LSG_VM", "HomeLivePolling: 超过开奖时段且无数据，退出")
                            _isLiveOnHome.value = false
                            _isLivePolling.value = false
                            return@launch
                        }
                    }
                }
                // Counting continues after the grace passes, so a loop started outside the window
                // makes its first request as number 4.
                count++
                try {
                    // Logs the first five passes and then every tenth one, to keep a 200 ms loop
                    // from flooding the log.
                    if (count <= 5 || count % 10 == 0) Log.d("LSG_VM", "HomeLivePolling: poll #$count")
                    // Single request: raw JSON from /api/ws-live
                    ApiClient.getRaw("/api/ws-live").getOrNull()?.let { body ->
                        val parsed = parseBackendLive(body) ?: return@let
                        val issue = parsed.issue
                        val numbers = parsed.numbers
                        val special = parsed.special
                        val complete = parsed.complete
                        val drawDate = parsed.drawDate
                        // The period keeps only the digits after the year: 2026045 becomes "045",
                        // and toIntOrNull turns that into 45 for Draw.issue.
                        val period = issue.toString().let { if (it.length >= 7) it.substring(4) else it }

                        // Skip if server data is for an earlier issue
                        if (!_testModeEnabled.value && !_simMode.value && issue < cachedTargetIssue) {
                            // A result for an earlier issue is skipped, and the loop waits for the
                            // next pass.
                            Unit
                        } else {
                            // Update latest Draw
                            val draw = Draw(
                                period.toIntOrNull() ?: 0,
                                drawDate, numbers, special,
                                if (special > 0) Constants.getZodiac(special) else null
                            )
                            // _latestDraw is overwritten on every accepted pass, so the homepage
                            // follows each new ball as it arrives.
                            _latestDraw.value = draw

                            // Update LiveDrawResult
                            val allStrings = numbers.map { it.toString() } +
                                    if (special > 0) listOf(special.toString()) else emptyList()
                            // Source "backend" here, compared with "live" for the placeholder,
                            // tells the two kinds of value apart.
                            _liveDraw.value = LiveDrawResult(period, allStrings, drawDate, "backend")

                            Log.d("LSG_VM", "HomeLivePolling: 期$period ${numbers.size}平码 special=$special complete=$complete simPhase=${parsed.simPhase}")

                            // 模拟模式或测试模式：每轮都更新 simPhase
                            if (_simMode.value || _testModeEnabled.value) {
                                // In production the phase flow is left untouched.
                                _simPhase.value = parsed.simPhase
                            }

                            // ── complete 判定：完整6码 + 特码非零 ───────────
                            // 必须同时检查 numbers.size>=6 AND special>0 才是真正开奖完成
                            if (complete && numbers.size >= 6 && special > 0) {
                                // cachedTargetIssue drops to 0, so mergeSourceCaches returns null
                                // until a target is set again; _isLivePolling stays true here and
                                // is cleared by finishLiveDraw or stopHomeLivePolling.
                                Log.d("LSG_VM", "HomeLivePolling: 开奖完成")
                                // Resetting the target after completion lets the next start
                                // compute a fresh one for its own day.
                                cachedTargetIssue = 0
                                _specialArrived.value = true
                                _isLiveOnHome.value = false
                                Log.d("LSG_VM", "HomeLivePolling: STOP polling (complete, special=$special)")
                                return@launch
                            }

                            // ── 模拟模式：后端暂停时结束本轮轮询 ──────────
                            if ((_simMode.value || _testModeEnabled.value) && parsed.simPhase == "paused") {
                                // A paused simulation is handled like a completed draw: the
                                // special flag is raised and the overlay loop ends.
                                Log.d("LSG_VM", "HomeLivePolling: sim_phase=paused，本轮模拟开奖结束")
                                cachedTargetIssue = 0
                                _specialArrived.value = true
                                _isLiveOnHome.value = false
                                return@launch
                            }

                            // ── 模拟模式：idle 且无号码，停止轮询 ───────
                            if ((_simMode.value || _testModeEnabled.value) && parsed.simPhase == "idle" && numbers.isEmpty()) {
                                // An idle phase with no numbers means the simulation was stopped
                                // on the server, so the overlay closes and the draw is marked
                                // completed.
                                Log.d("LSG_VM", "HomeLivePolling: sim_phase=idle，模拟已停止")
                                _isLiveOnHome.value = false
                                _isLivePolling.value = false
                                _liveDraw.value = null
                                _liveDrawCompleted.value = true
                                return@launch
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.w("LSG_VM", "HomeLivePolling: ${e.message}")
                }
                // Test and simulation modes poll more slowly, at 500 ms, than the 200 ms used for
                // a real draw.
                delay(if (_testModeEnabled.value || _simMode.value) 500L else 200L)
            }
            _isLiveOnHome.value = false
            Log.d("LSG_VM", "HomeLivePolling: STOP")
        }
    }

    /** 并发抓取所有数据源，完成后合并缓存结果 */
    private suspend fun fetchMultiSource(): Pair<DrawParsed?, String> {
        // Starts one async fetch per data source, one per HTML source and one for the backend,
        // waits for all of them, then votes over whatever they left in sourceCaches.
        return kotlinx.coroutines.coroutineScope {
            // The Deferreds carry Unit; the fetchers' results reach the merge only through
            // sourceCaches.
            val jobs = mutableListOf<kotlinx.coroutines.Deferred<Unit>>()
            var idx = 0
            for (url in sourceUrls) {
                // Keys follow the same data_N, html_N and backend naming as allSourceKeys, so
                // cache entries and key list line up.
                val src = "data_$idx"
                jobs.add(async { fetchMultiSourceItem(url, src) })
                idx++
            }
            idx = 0
            for (url in htmlSourceUrls) {
                val src = "html_$idx"
                jobs.add(async { fetchMultiSourceUrl(url, src) })
                idx++
            }
            jobs.add(async { fetchMultiSourceBackend() })
            // If any fetch throws, awaitAll fails the whole scope and the merge below is not
            // reached.
            jobs.awaitAll()
            // The label is always "merged", whichever sources supplied data.
            Pair(mergeSourceCaches(), "merged")
        }
    }

    /** 从所有数据源缓存中按目标期号投票合并 */
    private fun mergeSourceCaches(): DrawParsed? {
        // Reads the target once so a concurrent reset cannot change it mid-merge.
        val targetIssue = cachedTargetIssue
        // A target of 0, as set after a completed draw, yields no merged result.
        if (targetIssue <= 0) return null

        // Only entries for the target issue vote; entries for other issues are ignored.
        val candidates = sourceCaches.values.filter { it.issue == targetIssue }
        if (candidates.isEmpty()) return null

        // 逐位投票 — 每位取出现次数最多的值
        val mergedNums = mutableListOf<Int>()
        // Each of the six positions is voted on its own: if three sources have 5, 5 and 12 in
        // position 0, the merged number there is 5.
        for (pos in 0..5) {
            val counts = mutableMapOf<Int, Int>()
            for (c in candidates) {
                val v = c.numbers.getOrNull(pos) ?: continue
                counts[v] = (counts[v] ?: 0) + 1
            }
            // The first position that no candidate has ends the merge, so the result is always a
            // gap-free prefix of up to six numbers.
            if (counts.isEmpty()) break
            // The map is a LinkedHashMap, so on a tie the value first seen in candidate order
            // wins.
            val top = counts.maxByOrNull { it.value } ?: break
            // A winning value outside 1..49 also ends the merge at that position.
            if (top.key !in 1..49) break
            mergedNums.add(top.key)
        }

        // 特码投票
        val specCounts = mutableMapOf<Int, Int>()
        for (c in candidates) {
            // Candidates without a positive special do not vote for it.
            if (c.special > 0) specCounts[c.special] = (specCounts[c.special] ?: 0) + 1
        }
        // With no votes the special is 0, which leaves the merged draw incomplete.
        val mergedSpec = specCounts.maxByOrNull { it.value }?.key ?: 0

        // The date comes from whichever candidate ConcurrentHashMap iterates first; candidates are
        // not reordered by date.
        val firstDate = candidates.firstOrNull()?.drawDate ?: ""
        // complete requires all six numbers and a special, the same rule the live loops use.
        return DrawParsed(targetIssue, mergedNums, mergedSpec, mergedNums.size >= 6 && mergedSpec > 0, firstDate)
    }

    /**
     * 解析 source 数据：JSON 对象中 k 字段的内容
     *
     * CSV 格式: "期号,球1,球2,球3,球4,球5,球6,特码[,...]"
     */
    internal fun parseSourceDraw(body: String): DrawParsed? {
        // Example: {"k":"45,1,2,3,4,5,6,7"} gives issue 2026045, numbers 1 to 6 and special 7,
        // marked complete; any parsing exception returns null.
        try {
            // 取 k 字段并按逗号拆分
            val clean = JsonParser.parseString(body)
                .asJsonObject.get("k")?.asString
                ?: return null
            // Fewer than two comma fields means no numbers at all, so the body is rejected.
            val parts = clean.split(",")
            if (parts.size < 2) return null

            // 期号：补齐 7 位
            var issue = parts[0].trim().toIntOrNull() ?: return null
            // Short issues are given the year prefix: 45 becomes 2026045, while a full 2026045 is
            // kept as is.
            if (issue < 100000) issue += 2026000

            // 球号：取第 1~6 个正整数
            val nums = mutableListOf<Int>()
            // Reads at most fields 1 to 6, and fewer when the line is shorter.
            for (i in 1..minOf(parts.size - 1, 6)) {
                // Only the first run of digits counts, so " 07a" gives 7; a field with no digits
                // ends the list.
                val n = Regex("\\d+").find(parts[i].trim())?.value?.toInt() ?: break
                if (n in 1..49) nums.add(n) else break
            }
            // 特码：第 7 个正整数
            val spec = if (nums.size >= 6 && parts.size > 7) {
                Regex("\\d+").find(parts[7].trim())?.value?.toInt() ?: 0
            } else 0

            // A special of 0 or outside 1..49 still returns the numbers found, but with special 0
            // and not complete; the date is always empty for this source.
            if (spec !in 1..49) return DrawParsed(issue, nums, 0, false, "",)

            return DrawParsed(issue, nums, spec, true, "",)
        } catch (e: Exception) {
            Log.w("LSG_VM", "parseSourceDraw error: ${e.message}")
            return null
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // 实时开奖 HTML 解析
    // ════════════════════════════════════════════════════════════════════════

    internal fun parseHtmlDraw(html: String): DrawParsed? {
        // Reads one draw from the HTML: issue, date, and balls from the part after the first
        // kj-tit marker; any exception returns null.
        try {
            // split cuts at every marker, so the block below runs from the first marker up to the
            // second one, or to the end.
            val sections = html.split("class=\"kj-tit\"")
            if (sections.size < 2) return null
            val block = sections[1]

            // The first text-strong number in the block is the issue; short issues get the same
            // 2026000 offset as parseSourceDraw.
            val issueMatch = Regex("text-strong\">(\\d+)<").find(block) ?: return null
            var issue = issueMatch.groupValues[1].toIntOrNull() ?: return null
            if (issue < 100000) issue += 2026000

            // A date such as 2026年02月14日 becomes 2026-02-14; month and day must be two digits, and
            // without a match the date stays empty.
            val dateMatch = Regex("(\\d{4})年(\\d{2})月(\\d{2})日").find(block)
            val drawDate = if (dateMatch != null)
                "${dateMatch.groupValues[1]}-${dateMatch.groupValues[2]}-${dateMatch.groupValues[3]}"
            else ""

            // Balls are taken in page order from red, blue or green dt elements; other classes are
            // skipped.
            val ballRegex = Regex("<dt class=\"ball-(?:red|blue|green)\">(\\d+)</dt>")
            val balls = ballRegex.findAll(block)
                .map { it.groupValues[1].toIntOrNull() }
                .filterNotNull()
                .toList()
            // Fewer than two balls is treated as no draw.
            if (balls.size < 2) return null

            // The first six balls are the numbers and the seventh the special; later balls are
            // ignored, and unlike parseSourceDraw no 1..49 check is made.
            val numbers = balls.take(6)
            val special = if (balls.size >= 7) balls[6] else 0
            return DrawParsed(issue, numbers, special, balls.size >= 7 && special > 0, drawDate,)
        } catch (e: Exception) {
            Log.w("LSG_VM", "parseHtmlDraw error: ${e.message}")
            return null
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // 阶段1：后端实时 API 解析
    // ════════════════════════════════════════════════════════════════════════

    internal fun parseBackendLive(body: String): DrawParsed? {
        // Accepts only success=true with a data object and a non-null issue; the other fields fall
        // back to defaults rather than failing.
        try {
            val root = JsonParser.parseString(body).asJsonObject
            if (root["success"]?.asBoolean != true) return null
            val data = root.getAsJsonObject("data") ?: return null
            // A missing or null issue rejects the whole snapshot, because every caller compares
            // issues.
            val issue: Int = data.get("issue")?.let { if (it.isJsonNull) null else it.asInt } ?: return null

            val numbers = mutableListOf<Int>()
            data.get("numbers")?.let {
                if (!it.isJsonNull) it.asJsonArray.forEach { n -> if (!n.isJsonNull) numbers.add(n.asInt) }
            }
            // A missing or null special becomes -1, which every caller's special > 0 check treats
            // as not drawn yet.
            val special = data.get("special")?.let { if (it.isJsonNull) null else it.asInt } ?: -1
            // complete defaults to false, so a snapshot without it never ends a loop by itself.
            val complete = data.get("complete")?.asBoolean ?: false
            val drawDate = data.get("draw_date")?.asString ?: ""
            // Without sim_phase the phase reads as "idle", the value the simulation loops treat as
            // not started or stopped.
            val simPhase = data.get("sim_phase")?.asString ?: "idle"
            return DrawParsed(issue, numbers, special, complete, drawDate, simPhase)
        } catch (e: Exception) {
            Log.w("LSG_VM", "parseBackendLive error: ${e.message}")
            return null
        }
    }

    /** 停止轮询任务 */
    private fun stopHomeLivePolling() {
        // Called from loadLatest, finishLiveDraw, manualCloseLiveDraw and stopSimDraw; it clears
        // both live flags, so startHomeLivePolling can be started again afterwards.
        homeLiveJob?.cancel()
        homeLiveJob = null
        _isLiveOnHome.value = false
        _isLivePolling.value = false
    }

    // ════════════════════════════════════════════════════════════════════════
    // 数据加载
    // ════════════════════════════════════════════════════════════════════════

    internal suspend fun loadAllDraws() {
        // 先从缓存加载
        val cached = DrawCache.load()
        // Cached draws are published first, so a failed request below still leaves a list on
        // screen.
        if (cached != null) {
            _allDraws.value = cached
            Log.d("LSG_VM", "loadAllDraws: loaded ${cached.size} from cache")
        }

        // 再从 API 更新：取响应中的 data 字段并解析
        val path = "/api/draws?limit=200"
        // A single attempt with up to 200 draws; exceptions thrown by the request itself become a
        // failed Result.
        val result: Result<List<Draw>> = try {
            Log.d("LSG_VM", "apiGet: $path → fetching...")
            ApiClient.getRaw(path).mapCatching { body ->
                Log.d("LSG_VM", "apiGet: $path → got ${body.length} bytes, parsing...")
                // Only the data field of the wrapper is parsed, as a list of Draw.
                val element = JsonParser.parseString(body).asJsonObject.get("data")
                val parsed = gson.fromJson<List<Draw>>(element, object : TypeToken<List<Draw>>() {}.type)
                Log.d("LSG_VM", "apiGet: $path → parsed OK, type=${parsed?.let { it::class.simpleName } ?: "null"}")
                parsed
            }
        } catch (e: Exception) {
            Log.e("LSG_VM", "apiGet: $path → EXCEPTION ${e.message}", e)
            Result.failure(e)
        }
        // The flow changes only when the list differs from what is shown, but the cache is saved
        // on every success.
        result.onSuccess { draws ->
            if (draws != _allDraws.value) {
                _allDraws.value = draws
                Log.d("LSG_VM", "loadAllDraws: updated from API, ${draws.size} draws")
            }
            DrawCache.save(draws)
        }.onFailure { err ->
            if (_allDraws.value.isEmpty()) {
                // The error is shown only when nothing, not even a cached list, is on screen.
                _errorMessage.value = "加载开奖记录失败: ${err.message}"
            }
        }
    }

    /**
     * Single-attempt load of /api/stats; on success the stats replace the flow and are saved under
     * "cached_stats", and on failure the old value stays and the error is only logged.
     */
    internal suspend fun loadStats() {
        Log.d("LSG_VM", "loadStats: calling /api/stats")
        val path = "/api/stats"
        val result: Result<StatsData> = try {
            Log.d("LSG_VM", "apiGet: $path → fetching...")
            ApiClient.getRaw(path).mapCatching { body ->
                Log.d("LSG_VM", "apiGet: $path → got ${body.length} bytes, parsing...")
                val element = JsonParser.parseString(body).asJsonObject.get("data")
                val parsed = gson.fromJson<StatsData>(element, object : TypeToken<StatsData>() {}.type)
                Log.d("LSG_VM", "apiGet: $path → parsed OK, type=${parsed?.let { it::class.simpleName } ?: "null"}")
                parsed
            }
        } catch (e: Exception) {
            Log.e("LSG_VM", "apiGet: $path → EXCEPTION ${e.message}", e)
            Result.failure(e)
        }
        result.onSuccess { stats ->
            Log.d("LSG_VM", "loadStats: got stats, liuxiao=${stats.liuxiao}, pingte=${stats.pingte}")
            _statsData.value = stats
            // Saved only after a successful parse, so the stored copy is never a failed response.
            ModuleCache.saveModule("cached_stats", stats)
        }.onFailure { err ->
            Log.e("LSG_VM", "loadStats: FAILED - ${err.message}")
        }
    }

    /**
     * Uses the retrying apiGet: a failed first attempt is repeated once after one second before
     * the error is logged.
     */
    suspend fun loadLiuxiao() {
        // The nullable type lets a response without data succeed as null, which is then written to
        // the flow and handed to the cache.
        val result = apiGet<ModuleData?>("/api/liuxiao")
        result.onSuccess {
            _liuxiaoData.value = it
            ModuleCache.saveModule("cached_liuxiao", it)
        }
        result.onFailure { Log.e("LSG_VM", "loadLiuxiao: FAILED - ${it.message}") }
    }

    /**
     * Same retrying load as loadLiuxiao for the pingte module, cached under cached_pingte.
     */
    suspend fun loadPingte() {
        val result = apiGet<ModuleData?>("/api/pingte")
        result.onSuccess {
            _pingteData.value = it
            ModuleCache.saveModule("cached_pingte", it)
        }
        result.onFailure { Log.e("LSG_VM", "loadPingte: FAILED - ${it.message}") }
    }

    /**
     * Same retrying load for the szpt module, cached under cached_szpt.
     */
    suspend fun loadSzpt() {
        val result = apiGet<ModuleData?>("/api/szpt")
        result.onSuccess {
            _szptData.value = it
            ModuleCache.saveModule("cached_szpt", it)
        }
        result.onFailure { Log.e("LSG_VM", "loadSzpt: FAILED - ${it.message}") }
    }

    /**
     * Same retrying load for the sqbk module, cached under cached_sqbk.
     */
    suspend fun loadSqbk() {
        val result = apiGet<ModuleData?>("/api/sqbk")
        result.onSuccess {
            _sqbkData.value = it
            ModuleCache.saveModule("cached_sqbk", it)
        }
        result.onFailure { Log.e("LSG_VM", "loadSqbk: FAILED - ${it.message}") }
    }

    // ============================================================
    // 底层工具
    // ============================================================

    /**
     * 通过 ApiClient 请求 API 并解析 JSON（不带重试，内部使用）。
     *
     * 走 ApiClient.getRaw() 获取 JSON 字符串；请求失败时原样返回失败结果，
     * 解析失败时返回包含该异常的失败结果。
     *
     * 注意：此方法不包含重试逻辑，供 apiGet 及只尝试一次的模块使用。
     */
    private suspend inline fun <reified T> apiGetOnce(path: String): Result<T> =
        try {
            // Every failure comes back as a Result: mapCatching wraps parse errors, and the catch
            // wraps exceptions thrown by getRaw itself.
            Log.d(TAG, "apiGet: $path → fetching...")
            // reified 内联函数可以捕获 reified 类型参数，
            // 获取完整泛型信息（如 LaohuangliData），
            // gson.fromJson 能正确解析复杂嵌套对象。
            // 走 ApiClient 获取原始 JSON 字符串
            ApiClient.getRaw(path).mapCatching { rawJson ->
                Log.d(TAG, "apiGet: $path → got ${rawJson.length} bytes, parsing...")
                // 从 API 响应包装器中提取 "data" 字段（API 返回 {"data": {...}}）
                val jsonObj = JsonParser.parseString(rawJson).asJsonObject
                // Inside this inline function T is the caller's concrete type, so a call with
                // List<Draw> keeps the element type.
                val typeToken = object : TypeToken<T>() {}.type
                // A response without a data field makes Gson return null here rather than fail.
                val parsed: T = gson.fromJson(jsonObj.get("data"), typeToken)
                Log.d(TAG, "apiGet: $path → parsed OK, type=${parsed?.let { it::class.simpleName } ?: "null"}")
                parsed
            }
        } catch (e: Exception) {
            Log.e(TAG, "apiGet: $path → EXCEPTION ${e.message}", e)
            Result.failure(e)
        }

    /**
     * 从 API 获取 JSON 并解析（Gson）。
     *
     * 重试策略：首次失败后等待 BETWEEN_MODULES_DELAY_MS(1秒) 再试一次，
     * 最多 2 次尝试。
     */
    private suspend inline fun <reified T> apiGet(path: String): Result<T> {
        val first = apiGetOnce<T>(path)
        // A successful first attempt returns at once with no delay.
        if (first.isSuccess) return first
        // 首次失败 → 1秒后重试一次
        delay(BETWEEN_MODULES_DELAY_MS)
        // The second result is returned as it is, so at most two requests and one second of
        // waiting are spent per call.
        return apiGetOnce(path)
    }

    // ============================================================
    // 模块加载方法
    // ============================================================

    internal suspend fun loadLaohuangli() {
        // Uses the retrying apiGet, so laohuangli gets two attempts, like the four ModuleData
        // loaders above.
        apiGet<LaohuangliData>("/api/laohuangli")
            .onSuccess { data ->
                _laohuangliData.value = data
                // 加载成功后保存到缓存
                ModuleCache.saveModule("cached_laohuangli", data)
            }
            .onFailure {
                Log.e(TAG, "loadLaohuangli: FAILED - ${it.message}")
            }
    }

    internal suspend fun loadSsPingte() {
        // Single attempt through apiGetOnce, unlike loadPingte, so a failure leaves the previous
        // value in place at once.
        apiGetOnce<ModuleData>("/api/ss_pingte")
            .onSuccess { data ->
                _ssPingteData.value = data
                // 加载成功后保存到缓存
                ModuleCache.saveModule("cached_ss_pingte", data)
            }
            .onFailure {
                Log.e(TAG, "loadSsPingte: FAILED - ${it.message}")
            }
    }

    internal suspend fun loadSsSqbk() {
        // Single attempt, like loadSsPingte; the flow and the cache change only on success.
        apiGetOnce<ModuleData>("/api/ss_sqbk")
            .onSuccess { data ->
                _ssSqbkData.value = data
                // 加载成功后保存到缓存
                ModuleCache.saveModule("cached_ss_sqbk", data)
            }
            .onFailure {
                Log.e(TAG, "loadSsSqbk: FAILED - ${it.message}")
            }
    }

    // ============================================
    // 网络请求模块
    // 每个模块独立拉取数据
    // ============================================

    internal suspend fun loadSs24m() {
        // Written out inline but behaves like apiGetOnce<LaohuangliData>: one attempt, data field
        // parsed, success written to the flow and to cached_ss_24m.
        val path = "/api/ss_24m"
        val result = try {
            Log.d("LSG_VM", "apiGet: $path → fetching...")
            // Parse errors inside mapCatching become a failed Result rather than escaping.
            ApiClient.getRaw(path).mapCatching { json ->
                Log.d("LSG_VM", "apiGet: $path → got ${json.length} bytes, parsing...")
                val element = JsonParser.parseString(json).asJsonObject.get("data")
                val data = gson.fromJson<LaohuangliData>(element, object : TypeToken<LaohuangliData>() {}.type)
                Log.d("LSG_VM", "apiGet: $path → parsed OK, type=${data?.let { it::class.simpleName } ?: "null"}")
                data
            }
        } catch (e: Exception) {
            Log.e("LSG_VM", "apiGet: $path → EXCEPTION ${e.message}", e)
            Result.failure(e)
        }
        result.onSuccess { data ->
            _ss24mData.value = data
            ModuleCache.saveModule("cached_ss_24m", data)
        }.onFailure { e ->
            Log.e("LSG_VM", "loadSs24m: FAILED - ${e.message}")
        }
    }

    /**
     * Loads the 7xiao records and optional stats in one request with force=true; any failure is
     * logged and leaves _jqs7Data as it was.
     */
    internal suspend fun loadJqs7() {
        try {
            // getOrThrow turns a failed request into an exception, so both network and parse
            // errors end in the catch below.
            val json = ApiClient.getRaw("/api/jqs/7xiao?force=true").getOrThrow()
            val root = JsonParser.parseString(json).asJsonObject
            val data = root.getAsJsonArray("data")
            // Records come from the root data array; a missing array makes Gson return null and
            // the records become an empty list.
            val records: List<Jqs7Record> = gson.fromJson(data, object : TypeToken<List<Jqs7Record>>() {}.type) ?: emptyList()
            // Stats sit beside data at the root, not inside it; without a stats field the value is
            // null.
            val stats: ModuleStats? = if (root.has("stats")) gson.fromJson(root.getAsJsonObject("stats"), ModuleStats::class.java) else null
            _jqs7Data.value = Jqs7Data(records, stats)
            Log.d("LSG_VM", "loadJqs7: OK, ${records.size} records, stats=$stats")
        } catch (e: Exception) {
            Log.e("LSG_VM", "loadJqs7: FAILED - ${e.message}", e)
        }
    }

    /**
     * Same shape as loadJqs7 for the 6xiao12 records, publishing Jqs6Data.
     */
    internal suspend fun loadJqs6() {
        try {
            val json = ApiClient.getRaw("/api/jqs/6xiao12?force=true").getOrThrow()
            val root = JsonParser.parseString(json).asJsonObject
            val data = root.getAsJsonArray("data")
            val records: List<Jqs6Record> = gson.fromJson(data, object : TypeToken<List<Jqs6Record>>() {}.type) ?: emptyList()
            val stats: ModuleStats? = if (root.has("stats")) gson.fromJson(root.getAsJsonObject("stats"), ModuleStats::class.java) else null
            _jqs6Data.value = Jqs6Data(records, stats)
            Log.d("LSG_VM", "loadJqs6: OK, ${records.size} records, stats=$stats")
        } catch (e: Exception) {
            Log.e("LSG_VM", "loadJqs6: FAILED - ${e.message}", e)
        }
    }

    /**
     * Same shape as loadJqs7, but the array holds SqptGroup items published as SqptData.
     */
    internal suspend fun loadJqsSqpt() {
        try {
            val json = ApiClient.getRaw("/api/jqs/sqpt?force=true").getOrThrow()
            val root = JsonParser.parseString(json).asJsonObject
            val data = root.getAsJsonArray("data")
            val groups: List<SqptGroup> = gson.fromJson(data, object : TypeToken<List<SqptGroup>>() {}.type) ?: emptyList()
            val stats: ModuleStats? = if (root.has("stats")) gson.fromJson(root.getAsJsonObject("stats"), ModuleStats::class.java) else null
            _jqsSqptData.value = SqptData(groups, stats)
            Log.d("LSG_VM", "loadJqsSqpt: OK, ${groups.size} groups, stats=$stats")
        } catch (e: Exception) {
            Log.e("LSG_VM", "loadJqsSqpt: FAILED - ${e.message}", e)
        }
    }

    // ============================================
    // 刷新
    // ============================================

    fun refreshModule(module: String) {
        // Runs the loader for one module key and reports progress through _refreshMessage; an
        // unknown key loads nothing yet still reports completion.
        viewModelScope.launch {
            // Shown before the loader runs and replaced when it returns; clearRefreshMessage
            // resets it to null.
            _refreshMessage.value = "正在刷新..."
            try {
                // The loaders here catch their own failures or return them as a Result, so a
                // failed load normally still ends with the completion message.
                when (module) {
                    "liuxiao" -> loadLiuxiao()
                    "pingte" -> loadPingte()
                    "szpt" -> loadSzpt()
                    "sqbk" -> loadSqbk()
                    "laohuangli" -> loadLaohuangli()
                    "ss_24m" -> loadSs24m()
                    "jqs7" -> loadJqs7()
                    "jqs6" -> loadJqs6()
                    "jqs_sqpt" -> loadJqsSqpt()
                    "ss_pingte" -> loadSsPingte()
                    "ss_sqbk" -> loadSsSqbk()
                    // These three start their own job, so "刷新完成" shows before their data arrive.
                    "zodiac" -> loadZodiacStats()
                    "wave" -> loadWaveStats()
                    "segment" -> loadSegmentStats()
                }
                _refreshMessage.value = "刷新完成"
            } catch (e: Exception) {
                _refreshMessage.value = "刷新失败: ${e.message}"
            }
        }
    }

    /** 预测号码 */
    fun getPrediction(
        mode: String,
        zodiacCount: Int,
        excludeSpecial: Boolean,
        excludeAll: Boolean,
        excludePeriods: Int,
        excludeSameZodiac: Boolean,
        oddOnly: Boolean,
        evenOnly: Boolean,
        bigOnly: Boolean,
        smallOnly: Boolean,
        manualExclude: Set<Int>,
        callback: (List<Int>, List<Int>) -> Unit
    ): Pair<List<Int>, List<Int>> {
        // Works on _allDraws as shown and treats its first elements as the most recent draws; the
        // callback receives the same pair that is returned.
        val draws = _allDraws.value
        // With no draws both lists are empty and the callback still fires.
        if (draws.isEmpty()) {
            callback(emptyList(), emptyList())
            return Pair(emptyList(), emptyList())
        }

        // 统计生肖热冷
        val zodiacStats = mutableMapOf<String, Int>()
        // Counts how often each zodiac was the special's zodiac across all loaded draws.
        for (d in draws) {
            val z = Constants.getZodiac(d.special)
            zodiacStats[z] = (zodiacStats[z] ?: 0) + 1
        }

        // "hot" orders zodiacs from most to least frequent, "cold" the reverse, and any other mode
        // by first appearance in the draw list; the sorts are stable, so ties keep first-seen
        // order.
        val sortedZodiacs = when (mode) {
            "hot" -> zodiacStats.entries.sortedByDescending { it.value }.map { it.key }
            "cold" -> zodiacStats.entries.sortedBy { it.value }.map { it.key }
            else -> draws // 用开奖生肖顺序
                .fold(mutableListOf<String>()) { acc, d ->
                    val z = Constants.getZodiac(d.special)
                    if (z !in acc) acc.add(z)
                    if (acc.size >= 12) return@fold acc
                    acc
                }
        }

        // zodiacCount 0 recommends nothing and leaves both lists empty; a negative count makes
        // take throw.
        val recommendedZodiacs = sortedZodiacs.take(zodiacCount)

        // 基础预测号码（1-49中属于推荐生肖的号码）
        val basePred = (1..49).filter { n -> Constants.getZodiac(n) in recommendedZodiacs }.toSet()

        // 屏蔽：近期特码
        val excluded = mutableSetOf<Int>()
        // Example: excludePeriods 18 with only 10 draws looks at those 10.
        val avoidCount = minOf(excludePeriods, draws.size)
        for (i in 0 until avoidCount) {
            val d = draws[i]
            // excludeAll takes all regular numbers and the special of each recent draw and
            // overrides excludeSpecial.
            if (excludeAll) {
                excluded.addAll(d.numbers)
                excluded.add(d.special)
            } else if (excludeSpecial) {
                excluded.add(d.special)
            }
        }
        // Blocks every number that shares the zodiac of draws[0]'s special; at least two draws are
        // needed.
        if (excludeSameZodiac && draws.size >= 2) {
            val lastZodiac = Constants.getZodiac(draws[0].special)
            (1..49).filterTo(excluded) { Constants.getZodiac(it) == lastZodiac }
        }
        // Manual exclusions are added without a range check; values outside 1..49 have no effect.
        excluded.addAll(manualExclude)

        // Numbers excluded but outside the recommended set appear in neither list: a manual 3 that
        // is not recommended is simply ignored.
        var finalPred = basePred.toMutableList().filter { it !in excluded }
        // finalExcluded lists only recommended numbers that were blocked.
        val finalExcluded = basePred.filter { it in excluded }.toMutableList()

        // 单双大小筛选
        val unfiltered = finalPred
        // 25 is the big/small boundary, so 24 counts as small and 25 as big; oddOnly with
        // evenOnly, or bigOnly with smallOnly, empties the prediction.
        finalPred = finalPred.filter { n ->
            !(oddOnly && n % 2 == 0)
            && !(evenOnly && n % 2 != 0)
            && !(bigOnly && n < 25)
            && !(smallOnly && n >= 25)
        }.toMutableList()
        // 被单双大小筛选掉的也加入屏蔽区
        finalExcluded.addAll(unfiltered.filter { it !in finalPred }.toMutableList())

        // Both lists are sorted ascending before they are handed out.
        val result = Pair(finalPred.sorted(), finalExcluded.sorted())
        callback(result.first, result.second)
        return result
    }

    /**
     * The filter tab's "开始预测": getPrediction with the manual-exclude text read as whitespace-separated
     * numbers, keeping only 1..49 (as PredictAction does); the result is returned, not passed to a callback.
     */
    fun filterPredict(
        trendMode: String, zodiacCount: Int, excludeSpecial: Boolean, excludeAll: Boolean, excludePeriods: Int,
        excludeSameZodiac: Boolean, oddOnly: Boolean, evenOnly: Boolean, bigOnly: Boolean, smallOnly: Boolean,
        manualExclude: String
    ): Pair<List<Int>, List<Int>> {
        // Splits only on whitespace: "3  12 x 60" gives {3, 12}, while "3,12" gives nothing
        // because neither field parses as a number.
        val ids = manualExclude.split(Regex("\\s+")).mapNotNull { it.trim().toIntOrNull() }.filter { it in 1..49 }.toSet()
        return getPrediction(trendMode, zodiacCount, excludeSpecial, excludeAll, excludePeriods, excludeSameZodiac,
            oddOnly, evenOnly, bigOnly, smallOnly, ids, PredictionNoOp)
    }

    /** 检查版本更新 */
    fun checkUpdate(
        currentVersionCode: Int,
        onResult: (VersionInfo?) -> Unit,
        onError: ((String) -> Unit)? = null
    ) {
        // The suspend variant (MainViewModelCheckUpdate.kt) makes the download URL absolute and
        // reports null when the installed version is already the latest.
        viewModelScope.launch { checkUpdate(currentVersionCode, onError, onResult) }
    }

    /** 开始直播轮询 — 连接开启时立即轮询，收到数据时0.5s快速重试 */
    fun startLivePolling() {
        // Shares _isLivePolling with the home overlay loop, so this returns at once while that
        // loop is active.
        if (_isLivePolling.value) return
        _isLivePolling.value = true
        // Starting clears the previous live result, so the first response is always treated as
        // new.
        _liveDraw.value = null

        // Each pass requests /api/ws-live, pushes in-progress draws to _liveDraw, and chooses the
        // next delay from the outcome.
        livePollingJob = viewModelScope.launch(Dispatchers.IO) {
            var consecutiveErrors = 0
            // The loop ends as soon as isDrawTime is false, which in simulation or after
            // completion happens on the first pass.
            while (isActive) {
                // 开奖时间内轮询
                if (!isDrawTime()) break

                var pollSuccess = false
                try {
                    val result = ApiClient.getRaw("/api/ws-live")
                    if (result.isSuccess) {
                        // getOrNull cannot be null on this branch because isSuccess was checked.
                        val jo = JsonParser.parseString(result.getOrNull())
                            .asJsonObject
                        val success = jo.get("success")?.asBoolean ?: false
                        if (success) {
                            val data = jo.getAsJsonObject("data")
                            // A missing issue reads as 0, which makes the pass count as a failure
                            // for the backoff.
                            val issue = data.get("issue")?.asInt ?: 0
                            var issueStr = issue.toString()
                            if (issueStr.length >= 7) {
                                issueStr = issueStr.substring(4)
                            }
                            val numbers = mutableListOf<Int>()
                            data.get("numbers")?.asJsonArray?.forEach { numbers.add(it.asInt) }
                            val special = data.get("special")?.asInt ?: 0
                            val complete = data.get("complete")?.asBoolean ?: false
                            val drawDate = data.get("draw_date")?.asString ?: ""

                            // Any positive issue counts as a successful poll, even with no numbers
                            // yet.
                            if (issue > 0) {
                                pollSuccess = true

                                // A complete result is not pushed here; this loop only shows draws
                                // still in progress.
                                if (complete && numbers.size >= 6 && special > 0) {
                                    Log.d("LSG_VM", "LivePolling: 跳过完整旧期数据 期$issueStr")
                                } else {
                                    val allNums = numbers.map { it.toString() } +
                                        if (special > 0) listOf(special.toString()) else emptyList()
                                    val newLive = LiveDrawResult(
                                        issue = issueStr,
                                        numbers = allNums,
                                        date = drawDate,
                                        source = "live"
                                    )
                                    val prev = _liveDraw.value
                                    // A new issue or any change in the number list replaces the
                                    // shown result; an identical poll leaves the flow alone.
                                    val isNew = prev == null ||
                                        prev.issue != newLive.issue ||
                                        newLive.numbers.size > prev.numbers.size ||
                                        newLive.numbers != prev.numbers

                                    if (isNew) {
                                        _liveDraw.value = newLive
                                        Log.d("LSG_VM", "Live更新: 期$issueStr ${allNums.size}个号码 " +
                                            "complete=$complete")
                                    }

                                    // Six numbers plus a special raise the flag for the UI effect;
                                    // the loop itself keeps polling.
                                    if (special > 0 && numbers.size >= 6) {
                                        Log.d("LSG_VM", "LivePolling: 特码已出现，等待UI特效完成")
                                        _specialArrived.value = true
                                    }
                                }
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    break
                } catch (e: Exception) {
                    Log.w("LSG_VM", "Live poll error: ${e.message}")
                }

                // 自适应轮询间隔：有数据→全速；无数据→退避
                consecutiveErrors = if (pollSuccess) 0 else consecutiveErrors + 1
                // Test mode is read once per pass, so switching it takes effect from the next
                // delay.
                val isTestMode = _testModeEnabled.value
                // After a poll counted as failed: 1 failure waits 2 s, 2 wait 4 s, 3 or more wait
                // 8 s; success resets the count and waits 500 ms.
                val delayMs = when {
                    isTestMode -> 500L
                    _simMode.value -> 500L
                    !pollSuccess -> {
                        // 无数据时指数退避
                        val backoff = 1000L * (1L shl minOf(consecutiveErrors, 3))
                        // Because the shift is capped at 3, the longest wait is 8 seconds.
                        minOf(backoff, 10000L)
                    }
                    else -> 500L
                }
                delay(delayMs)
            }
            // Reached when the window ends, so the flag is cleared without stopLivePolling being
            // called.
            _isLivePolling.value = false
        }
    }

    /** 停止直播轮询 */
    fun stopLivePolling() {
        // Cancelling also ends the loop; the flag is cleared here because the job's own cleanup is
        // not reached when it is cancelled during a delay.
        livePollingJob?.cancel()
        livePollingJob = null
        _isLivePolling.value = false
    }

    /** 特效播完后终态 */
    suspend fun finishLiveDraw(): Boolean {
        // 模拟模式/测试模式：直接完成，不请求后端
        if (_simMode.value || _testModeEnabled.value) {
            // In simulation or test mode nothing is checked with the backend; the overlay loop
            // stops and the live state moves straight to completed.
            Log.d("LSG_VM", "finishLiveDraw: 模拟模式，直接完成")
            stopHomeLivePolling()
            _liveFinished.value = true
            _specialArrived.value = false
            _liveDraw.value = null
            _liveDrawCompleted.value = true
            return true
        }
        Log.d("LSG_VM", "finishLiveDraw: 特效播完，开始检查后端入库")
        // The target is the issue shown in the overlay, for example "045" giving 45; with no live
        // draw it is 0, so the first successful check counts as landed.
        val targetIssue = _liveDraw.value?.issue?.toIntOrNull() ?: 0
        var landed = false
        // Up to five checks, each after three seconds, so about fifteen seconds at most before
        // giving up.
        for (attempt in 0 until 5) {
            // The wait comes before each request, so even the first check is three seconds after
            // the effect ends.
            delay(3000)
            try {
                val r = ApiClient.getRaw("/api/latest")
                if (r.isSuccess) {
                    val obj = com.google.gson.JsonParser.parseString(r.getOrThrow()).asJsonObject
                    if (obj.get("success")?.asBoolean == true) {
                        val arr = obj.getAsJsonArray("data")
                        // Only the first element of data is compared, and an empty array reads as
                        // issue 0.
                        val latestIssue = if (arr.size() > 0) arr[0].asJsonObject.get("issue")?.asInt ?: 0 else 0
                        // landed is reassigned on every successful response, so only the latest
                        // check decides.
                        landed = latestIssue >= targetIssue
                        Log.d("LSG_VM", "finishLiveDraw: 尝试${attempt+1}/5 后端期=$latestIssue 当前=$targetIssue ready=$landed")
                    }
                }
            } catch (e: Exception) { Log.w("LSG_VM", "finishLiveDraw: 检查后端失败 - ${e.message}") }
            if (landed) break
        }
        // Once the draw is stored: stop the overlay loop, reload everything, check profit for the
        // issue, bump the bet trigger and set the finished state.
        if (landed) {
            stopHomeLivePolling()
            // loadAll launches its own job, so this call returns before the reload finishes.
            loadAll()
            checkProfitForIssue(targetIssue)
            // Incrementing the counter after the reload starts lets collectors refresh bets for
            // the new draw.
            _betRefreshTrigger.value++
            _justFinishedDraw.value = true
            _liveFinished.value = true
            _isLivePolling.value = false
            _liveDraw.value = null
            _specialArrived.value = false
            _liveDrawCompleted.value = true
            return true
        }
        // Without confirmation the overlay loop is not stopped and the live draw stays on screen;
        // only the close button and the completed flag are set.
        Log.w("LSG_VM", "finishLiveDraw: 5次重试后仍未入库，显示关闭按钮")
        _liveFinished.value = true  // 兜底：显示关闭按钮
        _liveDrawCompleted.value = true
        return false
    }

    /** 用户手动关闭 */
    fun manualCloseLiveDraw() {
        // Closes the live draw at once, whatever its state: the simulation job and the overlay
        // loop stop, the draw is marked completed and all data reload.
        Log.d("LSG_VM", "manualCloseLiveDraw: 用户手动关闭")
        // The simulation job is cancelled first, so it cannot reopen the overlay after it is
        // closed.
        simPollingJob?.cancel(); simPollingJob = null
        stopHomeLivePolling()
        _isLivePolling.value = false
        _liveDraw.value = null
        _specialArrived.value = false
        _liveFinished.value = false
        // Marking completion keeps isDrawTime false, so no live loop restarts for the rest of the
        // day unless something clears the flag.
        _liveDrawCompleted.value = true  // 标记已完成
        // 关闭时刷新数据
        viewModelScope.launch(Dispatchers.IO) { loadAll() }
    }

    fun dismissProfitPopup() { _profitPopup.value = null }

    /**
     * Resets only the overlay flags and the simulation job; homeLiveJob, livePollingJob and
     * _liveDrawCompleted are left as they are.
     */
    fun resetLiveDrawState() {
        simPollingJob?.cancel(); simPollingJob = null
        _isLivePolling.value = false
        _liveDraw.value = null
        _specialArrived.value = false
        _liveFinished.value = false
        _isLiveOnHome.value = false
    }

    /** 跨天时重置开奖完成标记 */
    fun checkNewDayReset() {
        // Compares day of year with lastDrawDate: with last 45 and today 46, a completed draw is
        // reopened; a year change from 365 to 1 counts as a new day as well.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // In test or simulation mode the completed flag is managed by those flows and is not reset
        // here.
        if (_testModeEnabled.value || _simMode.value) return
        // lastDrawDate 0 means no draw day was ever recorded, so nothing is reset; lastDrawDate
        // itself is not updated here.
        if (lastDrawDate != 0 && today != lastDrawDate) {
            if (_liveDrawCompleted.value) {
                Log.d("LSG_VM", "checkNewDayReset: 跨天重置 (last=$lastDrawDate today=$today)")
                _liveDrawCompleted.value = false
            }
        }
    }

    /** 检查后端是否已经有了本期开奖数据 */
    suspend fun checkDrawAlreadyComplete(): Boolean {
        // Always false in test or simulation mode, so those modes never skip the live overlay.
        if (_testModeEnabled.value || _simMode.value) return false
        try {
            val r = ApiClient.getRaw("/api/ws-live").getOrNull() ?: return false
            // Uses the data object when present and otherwise the root, so both wrapped and bare
            // responses are read.
            val obj = com.google.gson.JsonParser.parseString(r).asJsonObject.let { it.getAsJsonObject("data") ?: it }
            val complete = obj.get("complete")?.asBoolean ?: false
            val numbers = obj.getAsJsonArray("numbers")
            // A missing special reads as -1, as in parseBackendLive.
            val special = obj.get("special")?.asInt ?: -1
            // Same completion rule as the live loops: complete, at least six numbers and a
            // positive special.
            val alreadyDone = complete && (numbers != null && numbers.size() >= 6) && special > 0
            Log.d("LSG_VM", "checkDrawAlreadyComplete: $alreadyDone (complete=$complete numbers=${numbers?.size()} special=$special)")
            return alreadyDone
        } catch (e: Exception) {
            Log.w("LSG_VM", "checkDrawAlreadyComplete error: ${e.message}")
            return false
        }
    }

    /** 标记已完成开奖 */
    fun markLiveDrawCompleted() {
        // Records today's day of year as well, so checkNewDayReset can reopen the draw tomorrow.
        _liveDrawCompleted.value = true
        lastDrawDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    }

    fun startSimDraw() {
        // The order matters: simulation on and completion cleared before polling starts, so the
        // new loop's results are not blocked.
        _simMode.value = true
        _liveDrawCompleted.value = false
        _simPhase.value = "idle"
        // The start request runs in its own job, so polling may begin before the server has
        // accepted it; the loop waits in idle until numbers appear.
        viewModelScope.launch(Dispatchers.IO) { startSimDrawRequest() }
        startSimPolling()
    }

    // ══════════════════════════════════════════════════════════════
    //  模拟开奖（复用首页浮层逻辑）
    // ══════════════════════════════════════════════════════════════

    fun clearRefreshMessage() { _refreshMessage.value = null }

    /**
     * 启动模拟开奖轮询：
     * 每 500ms 轮询 /api/ws-live，有号码时驱动首页浮层。
     * 开奖完成、sim_phase=paused 或开始后回到 idle 时停止。
     */
    private fun startSimPolling() {
        // Cancels any previous simulation loop so only one drives the overlay.
        simPollingJob?.cancel()
        // Polls every 500 ms; wasStarted marks the first pass with numbers, after which an idle
        // phase means the simulation stopped.
        simPollingJob = viewModelScope.launch(Dispatchers.IO) {
            var wasStarted = false
            Log.d("LSG_VM", "SimPolling: START")
            while (isActive) {
                try {
                    val body = ApiClient.getRaw("/api/ws-live").getOrNull()
                    val d = body?.let { parseBackendLive(it) }
                    if (d != null) {
                        _simPhase.value = d.simPhase
                        Log.d("LSG_VM", "SimPolling: simPhase=${d.simPhase}"
                            + " nums=${d.numbers.size} special=${d.special}"
                            + " complete=${d.complete}")

                        // 尚未开始：等待后端出数据
                        if (d.simPhase == "idle" && d.numbers.isEmpty() && !wasStarted) {
                            // continue skips the delay at the end of the pass, so this wait
                            // replaces it and the interval stays 500 ms.
                            delay(500); continue
                        }
                        // 模拟停止：wasStarted→simPhase==idle
                        if (d.simPhase == "idle" && wasStarted) {
                            // Idle after numbers have been seen closes the overlay and marks the
                            // draw completed.
                            Log.d("LSG_VM", "SimPolling: sim_phase=idle，模拟已停止")
                            _isLiveOnHome.value = false
                            _isLivePolling.value = false
                            _liveDraw.value = null
                            _liveDrawCompleted.value = true
                            break
                        }
                        // 首次出数据：打开首页浮层
                        if (!wasStarted && d.numbers.isNotEmpty()) {
                            // Setting _isLiveOnHome to true also makes startHomeLivePolling return
                            // early, so the two loops do not both drive the overlay.
                            _liveFinished.value = false
                            _specialArrived.value = false
                            _isLiveOnHome.value = true
                            _isLivePolling.value = true
                            wasStarted = true
                        }

                        // 有数据时更新 liveDraw（popup 显示数据）
                        if (d.numbers.isNotEmpty()) {
                            // Same year-stripping as the other loops: 2026045 becomes "045".
                            val simIssue = if (d.issue.toString().length >= 7) d.issue.toString().substring(4) else d.issue.toString()
                            val nums = d.numbers.map { it.toString() }.toMutableList()
                            if (d.special > 0) nums.add(d.special.toString())
                            // The special is appended only once positive, so the overlay shows six
                            // balls before it arrives and seven after.
                            _liveDraw.value = LiveDrawResult(simIssue, nums, d.drawDate, "backend")
                            _latestDraw.value = Draw(
                                issue = simIssue.toIntOrNull() ?: 0,
                                date = d.drawDate,
                                numbers = d.numbers,
                                special = d.special,
                                zodiac = if (d.special > 0) Constants.getZodiac(d.special) else null
                            )
                        }

                        // complete=true → 停止轮询
                        if (d.complete && d.numbers.size >= 6 && d.special > 0) {
                            // As in the overlay loop, _isLivePolling stays true here until
                            // finishLiveDraw or a reset clears it.
                            Log.d("LSG_VM", "SimPolling: 开奖完成")
                            _specialArrived.value = true
                            _isLiveOnHome.value = false
                            break
                        }

                        // sim_phase=paused（本轮已开完）→ 结束
                        if (d.simPhase == "paused") {
                            // A paused phase ends this round the same way a complete draw does.
                            Log.d("LSG_VM", "SimPolling: sim_phase=paused，本轮完成")
                            _specialArrived.value = true
                            _isLiveOnHome.value = false
                            break
                        }
                    }
                } catch (e: Exception) {
                    Log.w("LSG_VM", "SimPolling: ${e.message}")
                }
                delay(500)
            }
        }
    }

    /** 停止模拟开奖：停止轮询 + 清理后端模拟数据 → 清理前端状态 */
    fun stopSimDraw() {
        // Simulation is turned off first, so isDrawTime and the live loops see the real state
        // straight away.
        _simMode.value = false
        simPollingJob?.cancel()
        simPollingJob = null
        // 清理后端模拟开奖数据
        viewModelScope.launch(Dispatchers.IO) {
            // The server-side cleanup runs in its own job; the local reset below does not wait for
            // it.
            stopSimDrawRequest()
        }
        // 清理首页浮层
        stopHomeLivePolling()
        _isLivePolling.value = false
        _liveDraw.value = null
        _specialArrived.value = false
        _liveFinished.value = false
        // Clearing completion reopens the real draw window for the same day.
        _liveDrawCompleted.value = false
        _simPhase.value = "idle"
    }

    fun loadAiPredict() {
        viewModelScope.launch {
            // Loading is shown before the three requests, which run one after another.
            _aiPredictState.value = AiPredictState.Loading
            try {
                // 依次加载预测号码 + 准确率 + 历史
                val predictResult = ApiClient.getRaw("/api/ai-predict")
                // Accuracy and history are requested even if the prediction request failed; their
                // failures are ignored and keep the previous values.
                val accuracyResult = ApiClient.getRaw("/api/ai-predict/accuracy")
                val historyResult = ApiClient.getRaw("/api/ai-predict/history?limit=10")

                // 解析预测号码
                predictResult.onSuccess { body ->
                    val json = org.json.JSONObject(body)
                    // org.json is used here instead of Gson; a malformed body throws to the outer
                    // catch, which sets Error and skips the remaining parsing.
                    if (json.optBoolean("success")) {
                        val data = json.optJSONObject("data")
                        // A data object without exists=true means no prediction for the current
                        // issue, shown as Empty rather than Error.
                        if (data?.optBoolean("exists", false) == true) {
                            val numbers = mutableListOf<Int>()
                            val numArr = data.optJSONArray("numbers")
                            if (numArr != null) {
                                for (i in 0 until numArr.length()) numbers.add(numArr.getInt(i))
                            }
                            val issue = data.optInt("issue", 0)
                            val result = data.optString("result", "pending")
                            _aiPredictState.value = AiPredictState.Success(
                                issue = issue,
                                numbers = numbers,
                                result = result
                            )
                        } else {
                            _aiPredictState.value = AiPredictState.Empty
                        }
                    } else {
                        _aiPredictState.value = AiPredictState.Empty
                    }
                }.onFailure { _aiPredictState.value = AiPredictState.Error(it.message ?: "加载失败") }

                // 解析准确率
                accuracyResult.getOrNull()?.let { body ->
                    val json = org.json.JSONObject(body)
                    // Accuracy is replaced only on success=true with a data object; missing fields
                    // default to zero or empty.
                    if (json.optBoolean("success")) {
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            _aiAccuracy.value = AiAccuracy(
                                total = data.optInt("total", 0),
                                hits = data.optInt("hits", 0),
                                accuracy = data.optDouble("accuracy", 0.0),
                                streak = data.optInt("streak", 0),
                                streakType = data.optString("streak_type", "")
                            )
                        }
                    }
                }

                // 解析历史记录
                historyResult.getOrNull()?.let { body ->
                    val json = org.json.JSONObject(body)
                    if (json.optBoolean("success")) {
                        val arr = json.optJSONArray("data")
                        if (arr != null) {
                            val list = mutableListOf<AiPredictRecord>()
                            for (i in 0 until arr.length()) {
                                val item = arr.getJSONObject(i)
                                val nums = mutableListOf<Int>()
                                val na = item.optJSONArray("numbers")
                                if (na != null) for (j in 0 until na.length()) nums.add(na.getInt(j))
                                list.add(
                                    AiPredictRecord(
                                        issue = item.optInt("issue", 0),
                                        numbers = nums,
                                        result = item.optString("result", "pending")
                                    )
                                )
                            }
                            // The history list is replaced as a whole, ten records at most as
                            // requested.
                            _aiHistory.value = list
                        }
                    }
                }

            } catch (e: Exception) {
                // Only exceptions reach here; a failed prediction request already set Error
                // through onFailure above.
                _aiPredictState.value = AiPredictState.Error(e.message ?: "网络错误")
            }
        }
    }

        // ── 历史开奖：加载指定年份的期号 ──

    /**
     * 按年加载期号列表。
     * @param year 年份，如 2026
     * @param issue 期号
     * @param limit 条数
     */
    fun loadDrawHistory(year: Int = _drawHistoryYear.value, issue: Int = 0, limit: Int = 3) {
        // The default year is read when the call is made, so calls before setDrawHistoryYear use
        // year 0.
        viewModelScope.launch {
            // The arguments are passed as issue, year, limit, unlike this method's year, issue,
            // limit order.
            loadDrawHistoryRequest(issue, year, limit)
        }
    }

    /** 切换历史开奖年份并重新加载 */
    fun setDrawHistoryYear(year: Int) {
        // The year flow is updated before the reload, so later calls without a year use the new
        // value.
        _drawHistoryYear.value = year
        loadDrawHistory(year, 0, 3)
    }

    /**
     * 加载指定年份的期号列表到回调中。
     */
    fun loadDrawHistoryToCallback(
        year: Int,
        limit: Int,
        onLoaded: (List<DrawHistoryItem>) -> Unit
    ) {
        // Unlike loadDrawHistory, the result goes only to the callback; neither history flow is
        // written here.
        viewModelScope.launch {
            loadDrawHistoryToCallbackData(year, limit, onLoaded)
        }
    }

    /**
     * 加载指定年份+期号的详情数据。
     */
    fun searchDrawHistory(
        year: Int,
        issue: Int,
        onResult: (List<DrawHistoryItem>) -> Unit
    ) {
        // Hands the issue search to searchDrawHistoryData inside viewModelScope; results reach the
        // caller only through onResult.
        viewModelScope.launch {
            searchDrawHistoryData(year, issue, onResult)
        }
    }

    fun clearError() { _errorMessage.value = null }

    // 解析后的开奖数据
    internal data class DrawParsed(
        val issue: Int,
        val numbers: List<Int>,
        val special: Int,
        val complete: Boolean,
        val drawDate: String,
        val simPhase: String = "idle",   // 模拟开奖阶段
    )

    // --- 收益弹窗 ---
    data class ProfitResult(val issue: Int, val totalBet: Double, val totalWin: Double, val netProfit: Double)

    // 待审核用户
    data class PendingApproval(val id: Int, val userId: Int, val username: String, val nickname: String?, val email: String?, val phone: String?, val createdAt: String?)
}
