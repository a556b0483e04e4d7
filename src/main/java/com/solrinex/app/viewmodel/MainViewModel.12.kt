package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solrinex.app.Constants
import com.solrinex.app.model.AiAccuracy
import com.solrinex.app.model.AiPredictRecord
import com.solrinex.app.model.AiPredictState
import com.solrinex.app.model.Draw
import com.solrinex.app.model.DrawHistoryItem
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    // ── 最新开奖结果 ──
    private val _latestDraw = MutableStateFlow<Draw?>(null)

    // ── 错误消息 ──
    private val _errorMessage = MutableStateFlow<String?>(null)

    // ── 开奖动画状态 ──
    private val _isLivePolling = MutableStateFlow(false)

    private val _specialArrived = MutableStateFlow(false)

    private val _liveFinished = MutableStateFlow(false)

    // ── 首页开奖浮层数据 ──
    private val _liveDraw = MutableStateFlow<LiveDrawResult?>(null)

    private val _liveDrawCompleted = MutableStateFlow(false)

    private val _isLiveOnHome = MutableStateFlow(false)

    // ── AI 预测 ──
    private val _aiPredictState = MutableStateFlow<AiPredictState>(AiPredictState.Empty)

    private val _aiAccuracy = MutableStateFlow<AiAccuracy?>(null)

    private val _aiHistory = MutableStateFlow<List<AiPredictRecord>>(emptyList())

    // ══════════════════════════════════════════════════════════════
    //  模拟开奖（复用首页浮层逻辑）
    // ══════════════════════════════════════════════════════════════

    /** 模拟开奖是否进行中 */
    private val _simMode = MutableStateFlow(false)

    /** 模拟阶段状态（来自后端 sim_phase） */
    private val _simPhase = MutableStateFlow("idle")

    /** 刷新提示消息 */
    private val _refreshMessage = MutableStateFlow<String?>(null)
    fun clearRefreshMessage() { _refreshMessage.value = null }

    /** 模拟轮询任务 */
    private var simPollingJob: Job? = null

    /**
     * 启动模拟开奖轮询：
     * 每 500ms 轮询 /api/ws-live，有号码时驱动首页浮层。
     * 开奖完成、sim_phase=paused 或开始后回到 idle 时停止。
     */
    private fun startSimPolling() {
        // Any earlier loop is cancelled first, so a restart does not leave two loops writing the
        // same flows.
        simPollingJob?.cancel()
        simPollingJob = viewModelScope.launch(Dispatchers.IO) {
            var wasStarted = false
            Log.d("LSG_VM", "SimPolling: START")
            while (isActive) {
                try {
                    // A failed request yields a null body. That turn changes nothing and just
                    // waits.
                    val body = ApiClient.getRaw("/api/ws-live").getOrNull()
                    val d = body?.let { parseBackendLive(it) }
                    if (d != null) {
                        _simPhase.value = d.simPhase
                        Log.d("LSG_VM", "SimPolling: simPhase=${d.simPhase}"
                            + " nums=${d.numbers.size} special=${d.special}"
                            + " complete=${d.complete}")

                        // 尚未开始：等待后端出数据
                        if (d.simPhase == "idle" && d.numbers.isEmpty() && !wasStarted) {
                            delay(500); continue
                        }
                        // 模拟停止：wasStarted→simPhase==idle
                        if (d.simPhase == "idle" && wasStarted) {
                            Log.d("LSG_VM", "SimPolling: sim_phase=idle，模拟已停止")
                            _isLiveOnHome.value = false
                            _isLivePolling.value = false
                            _liveDraw.value = null
                            _liveDrawCompleted.value = true
                            break
                        }
                        // 首次出数据：打开首页浮层
                        if (!wasStarted && d.numbers.isNotEmpty()) {
                            _liveFinished.value = false
                            _specialArrived.value = false
                            _isLiveOnHome.value = true
                            _isLivePolling.value = true
                            wasStarted = true
                        }

                        // 有数据时更新 liveDraw（popup 显示数据）
                        if (d.numbers.isNotEmpty()) {
                            // Backend issues of 7 or more characters lose their first 4
                            // characters, e.g. "2026045" becomes "045", and the Draw issue below
                            // becomes 45. Shorter values are kept whole. A non-numeric result
                            // falls back to issue 0.
                            val simIssue = if (d.issue.toString().length >= 7) d.issue.toString().substring(4) else d.issue.toString()
                            val nums = d.numbers.map { it.toString() }.toMutableList()
                            // The special is appended last, and only when positive. The popup list
                            // is therefore the regular numbers followed by at most one special.
                            if (d.special > 0) nums.add(d.special.toString())
                            _liveDraw.value = LiveDrawResult(simIssue, nums, d.drawDate, "backend")
                            _latestDraw.value = Draw(
                                issue = simIssue.toIntOrNull() ?: 0,
                                drawDate = d.drawDate,
                                numbers = d.numbers,
                                special = d.special,
                                specialZodiac = if (d.special > 0) Constants.getZodiac(d.special) else null
                            )
                        }

                        // complete=true → 停止轮询
                        if (d.complete && d.numbers.size >= 6 && d.special > 0) {
                            Log.d("LSG_VM", "SimPolling: 开奖完成")
                            _specialArrived.value = true
                            _isLiveOnHome.value = false
                            break
                        }

                        // sim_phase=paused（本轮已开完）→ 结束
                        if (d.simPhase == "paused") {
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
        _simMode.value = false
        simPollingJob?.cancel()
        simPollingJob = null
        // 清理后端模拟开奖数据
        viewModelScope.launch(Dispatchers.IO) {
            // Backend cleanup runs in the background and is not awaited. The local state below is
            // reset right away.
            stopSimDrawCleanup()
        }
        // 清理首页浮层
        stopHomeLivePolling()
        _isLivePolling.value = false
        _liveDraw.value = null
        _specialArrived.value = false
        _liveFinished.value = false
        // Reset to false here, whereas a backend-ended run sets it to true.
        _liveDrawCompleted.value = false
        _simPhase.value = "idle"
    }

    fun loadAiPredict() {
        viewModelScope.launch {
            _aiPredictState.value = AiPredictState.Loading
            try {
                // 依次加载预测号码 + 准确率 + 历史
                val predictResult = ApiClient.getRaw("/api/ai-predict")
                val accuracyResult = ApiClient.getRaw("/api/ai-predict/accuracy")
                val historyResult = ApiClient.getRaw("/api/ai-predict/history?limit=10")

                // 解析预测号码
                predictResult.onSuccess { body ->
                    val json = org.json.JSONObject(body)
                    if (json.optBoolean("success")) {
                        val data = json.optJSONObject("data")
                        // Only exists == true gives Success. A missing data object, exists=false,
                        // or success=false all show Empty.
                        if (data?.optBoolean("exists", false) == true) {
                            val numbers = mutableListOf<Int>()
                            val numArr = data.optJSONArray("numbers")
                            if (numArr != null) {
                                // getInt throws on a non-numeric entry. The catch below then sets
                                // Error, and accuracy and history are not parsed.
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
                                // A non-object element throws, which drops the whole history and
                                // replaces the prediction state with Error, even after a Success.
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
                            // The whole list is replaced, and an empty array clears it.
                            _aiHistory.value = list
                        }
                    }
                }

            } catch (e: Exception) {
                _aiPredictState.value = AiPredictState.Error(e.message ?: "网络错误")
            }
        }
    }

        // ── 历史开奖：加载指定年份的期号 ──

    /** 历史开奖年份 */
    private val _drawHistoryYear = MutableStateFlow(2026)

    /**
     * 按年加载期号列表。
     * @param year 年份，如 2026
     * @param issue 期号
     * @param limit 条数
     */
    fun loadDrawHistory(year: Int = _drawHistoryYear.value, issue: Int = 0, limit: Int = 3) {
        viewModelScope.launch {
            // The argument order here is issue, year, limit, unlike this method's own parameters.
            loadDrawHistoryData(issue, year, limit)
        }
    }

    /** 切换历史开奖年份并重新加载 */
    fun setDrawHistoryYear(year: Int) {
        // The year is stored before reloading, so later calls that use the default year pick it
        // up.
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
        viewModelScope.launch {
            searchDrawHistoryData(year, issue, onResult)
        }
    }

    fun clearError() { _errorMessage.value = null }
}
