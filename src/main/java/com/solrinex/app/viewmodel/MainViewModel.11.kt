package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.network.ApiClient
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val _profitPopup = MutableStateFlow<ProfitResult?>(null)
    private val _betRefreshTrigger = MutableStateFlow(0)
    private val _liveDraw = MutableStateFlow<LiveDrawResult?>(null)
    private val _isLivePolling = MutableStateFlow(false)
    private val _specialArrived = MutableStateFlow(false)
    private val _liveFinished = MutableStateFlow(false)
    private val _liveDrawCompleted = MutableStateFlow(false)
    private val _isLiveOnHome = MutableStateFlow(false)
    private val _simMode = MutableStateFlow(false)
    private val _simPhase = MutableStateFlow("idle")
    private val _testModeEnabled = MutableStateFlow(false)
    private var simPollingJob: Job? = null

    /** 特效播完后终态 */
    suspend fun finishLiveDraw(): Boolean {
        // 模拟模式/测试模式：直接完成，不请求后端
        if (_simMode.value || _testModeEnabled.value) {
            Log.d("LSG_VM", "finishLiveDraw: 模拟模式，直接完成")
            stopHomeLivePolling()
            _liveFinished.value = true
            _specialArrived.value = false
            _liveDraw.value = null
            _liveDrawCompleted.value = true
            return true
        }
        Log.d("LSG_VM", "finishLiveDraw: 特效播完，开始检查后端入库")
        // Falls back to 0 when there is no live draw or its issue isn't numeric; then any
        // successful response counts as landed, and checkProfitForIssue skips 0.
        val targetIssue = _liveDraw.value?.issue?.toIntOrNull() ?: 0
        var landed = false
        // Up to 5 checks with a 3 s wait before each, so the backend gets at least 3 s and at most
        // about 15 s plus request time to store the draw.
        for (attempt in 0 until 5) {
            delay(3000)
            try {
                val r = ApiClient.getRaw("/api/latest")
                if (r.isSuccess) {
                    val obj = com.google.gson.JsonParser.parseString(r.getOrThrow()).asJsonObject
                    if (obj.get("success")?.asBoolean == true) {
                        val arr = obj.getAsJsonArray("data")
                        // An empty data array reads as issue 0, which only satisfies a target of
                        // 0.
                        val latestIssue = if (arr.size() > 0) arr[0].asJsonObject.get("issue")?.asInt ?: 0 else 0
                        // Uses >= so a newer stored issue also counts, e.g. target 105 with
                        // backend 106 lands, backend 104 retries.
                        landed = latestIssue >= targetIssue
                        Log.d("LSG_VM", "finishLiveDraw: 尝试${attempt+1}/5 后端期=$latestIssue 当前=$targetIssue ready=$landed")
                    }
                }
            } catch (e: Exception) { Log.w("LSG_VM", "finishLiveDraw: 检查后端失败 - ${e.message}") }
            // Failed requests and success=false replies leave landed false and move on to the next
            // attempt.
            if (landed) break
        }
        if (landed) {
            stopHomeLivePolling()
            loadAll()
            checkProfitForIssue(targetIssue)
            // Incrementing gives the StateFlow a new value, so collectors refresh bets.
            _betRefreshTrigger.value++
            _justFinishedDraw.value = true
            _liveFinished.value = true
            _isLivePolling.value = false
            _liveDraw.value = null
            _specialArrived.value = false
            _liveDrawCompleted.value = true
            return true
        }
        Log.w("LSG_VM", "finishLiveDraw: 5次重试后仍未入库，显示关闭按钮")
        // After 5 misses, polling keeps running and _liveDraw is kept; only the close button is
        // shown, and the caller gets false.
        _liveFinished.value = true  // 兜底：显示关闭按钮
        _liveDrawCompleted.value = true
        return false
    }

    /** 用户手动关闭 */
    fun manualCloseLiveDraw() {
        Log.d("LSG_VM", "manualCloseLiveDraw: 用户手动关闭")
        simPollingJob?.cancel(); simPollingJob = null
        stopHomeLivePolling()
        _isLivePolling.value = false
        _liveDraw.value = null
        _specialArrived.value = false
        // Unlike the finish paths, manual close leaves _liveFinished false.
        _liveFinished.value = false
        _liveDrawCompleted.value = true  // 标记已完成
        // 关闭时刷新数据
        viewModelScope.launch(Dispatchers.IO) { loadAll() }
    }

    private val _justFinishedDraw = MutableStateFlow(false)

    /** 检查指定期号的下注是否中奖/盈亏 */
    private fun checkProfitForIssue(issue: Int) {
        if (issue == 0) return
        viewModelScope.launch(Dispatchers.IO) {
        }
    }

    fun dismissProfitPopup() { _profitPopup.value = null }

    fun resetLiveDrawState() {
        simPollingJob?.cancel(); simPollingJob = null
        _isLivePolling.value = false
        _liveDraw.value = null
        _specialArrived.value = false
        _liveFinished.value = false
        _isLiveOnHome.value = false
    }

    private var lastDrawDate = 0  // 上次开奖日期的 DAY_OF_YEAR

    /** 跨天时重置开奖完成标记 */
    fun checkNewDayReset() {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        if (_testModeEnabled.value || _simMode.value) return
        // lastDrawDate stays 0 until markLiveDrawCompleted runs; DAY_OF_YEAR is never 0, so 0
        // means no recorded draw.
        if (lastDrawDate != 0 && today != lastDrawDate) {
            if (_liveDrawCompleted.value) {
                Log.d("LSG_VM", "checkNewDayReset: 跨天重置 (last=$lastDrawDate today=$today)")
                _liveDrawCompleted.value = false
            }
        }
    }

    /** 检查后端是否已经有了本期开奖数据 */
    suspend fun checkDrawAlreadyComplete(): Boolean {
        if (_testModeEnabled.value || _simMode.value) return false
        try {
            val r = ApiClient.getRaw("/api/ws-live").getOrNull() ?: return false
            val obj = com.google.gson.JsonParser.parseString(r).asJsonObject
            val complete = obj.get("complete")?.asBoolean ?: false
            val numbers = obj.getAsJsonArray("numbers")
            val special = obj.get("special")?.asInt ?: -1
            // Done only with the complete flag, at least 6 numbers and a positive special; any
            // error returns false.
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
        _liveDrawCompleted.value = true
        lastDrawDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    }

    fun startSimDraw() {
        _simMode.value = true
        // Clears the completed flag so the simulated draw can play again.
        _liveDrawCompleted.value = false
        _simPhase.value = "idle"
        viewModelScope.launch(Dispatchers.IO) {
        }
        startSimPolling()
    }
}
