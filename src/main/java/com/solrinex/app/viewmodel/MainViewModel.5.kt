package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solrinex.app.Constants
import com.solrinex.app.model.Draw
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

// This excerpt covers the home live polling loop, the multi-source fetch and the
// merge of cached draw results. Members used here but declared in other parts:
//   fun isDrawTime(): Boolean
//   fun parseBackendLive(body: String): DrawParsed?
//   class DrawParsed
class MainViewModel(application: Application) : AndroidViewModel(application) {

    // ==================== State ====================

    private val _latestDraw = MutableStateFlow<Draw?>(null)
    private val _liveDraw = MutableStateFlow<LiveDrawResult?>(null)
    private val _isLivePolling = MutableStateFlow(false)
    private val _specialArrived = MutableStateFlow(false)
    private val _liveFinished = MutableStateFlow(false)
    private val _liveDrawCompleted = MutableStateFlow(false)
    private val _isLiveOnHome = MutableStateFlow(false)

    // ==================== Multi-source polling ====================

    // 备用数据源
    private val sourceUrls = listOf<String>()
    // 备用 HTML 数据源
    private val htmlSourceUrls = listOf<String>()

    private var homeLiveJob: Job? = null
    private var lastDrawDate: Int = 0

    private var cachedTargetIssue: Int = 0

    internal val sourceCaches = java.util.concurrent.ConcurrentHashMap<String, DrawParsed>()

    private val _simMode = MutableStateFlow(false)
    private val _simPhase = MutableStateFlow("")  // 后端模拟阶段
    private val _testModeEnabled = MutableStateFlow(false)

    // ==================== Home live ====================

    fun startHomeLivePolling() {
        // A second call while the home loop is running is ignored.
        if (_isLiveOnHome.value) return
        _liveFinished.value = false
        _specialArrived.value = false
        lastDrawDate = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR)
        // The target issue is 2026000 plus the day of year, so day 45 gives 2026045. Polled data
        // for a lower issue is ignored unless simulation or test mode is on.
        cachedTargetIssue = lastDrawDate + 2026000
        // 不重置已有数据，仅在无数据时放入占位
        if (_liveDraw.value == null || _liveDraw.value?.numbers?.isEmpty() == true) {
            _liveDraw.value = LiveDrawResult(
                java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR).toString(), emptyList(), "", "live"
            )
        }
        _isLiveOnHome.value = true
        _isLivePolling.value = true

        // 直连后端取数据
        Log.d("LSG_VM", "HomeLivePolling: START (直连后端 /api/ws-live)")
        homeLiveJob = viewModelScope.launch(Dispatchers.IO) {
            var count = 0
            while (isActive) {
                // 非开奖时段且非模拟/测试：前3轮只等待1秒，不请求
                if (!isDrawTime() && !_simMode.value && !_testModeEnabled.value && count < 3) {
                    count++
                    delay(1000L)
                    continue
                }
                if (!isDrawTime() && !_simMode.value && !_testModeEnabled.value) {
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
                count++
                try {
                    // Only the first five polls and every tenth poll are logged.
                    if (count <= 5 || count % 10 == 0) Log.d("LSG_VM", "HomeLivePolling: poll #$count")
                    // Single request: raw JSON from /api/ws-live
                    ApiClient.getRaw("/api/ws-live").getOrNull()?.let { body ->
                        val parsed = parseBackendLive(body) ?: return@let
                        val issue = parsed.issue
                        val numbers = parsed.numbers
                        val special = parsed.special
                        val complete = parsed.complete
                        val drawDate = parsed.drawDate
                        // Issues of seven or more characters lose their first four, so 2026045
                        // becomes period "045" here and 45 in the Draw below.
                        val period = issue.toString().let { if (it.length >= 7) it.substring(4) else it }

                        // Skip if server data is for an earlier issue
                        if (!_testModeEnabled.value && !_simMode.value && issue < cachedTargetIssue) {
                            Unit
                        } else {
                            // Update latest Draw
                            val draw = Draw(
                                period.toIntOrNull() ?: 0,
                                drawDate, numbers, special,
                                if (special > 0) Constants.getZodiac(special) else null
                            )
                            _latestDraw.value = draw

                            // Update LiveDrawResult
                            val allStrings = numbers.map { it.toString() } +
                                    if (special > 0) listOf(special.toString()) else emptyList()
                            _liveDraw.value = LiveDrawResult(period, allStrings, drawDate, "backend")

                            Log.d("LSG_VM", "HomeLivePolling: 期$period ${numbers.size}平码 special=$special complete=$complete simPhase=${parsed.simPhase}")

                            // 模拟模式或测试模式：每轮都更新 simPhase
                            if (_simMode.value || _testModeEnabled.value) {
                                _simPhase.value = parsed.simPhase
                            }

                            // ── complete 判定：完整6码 + 特码非零 ───────────
                            // 必须同时检查 numbers.size>=6 AND special>0 才是真正开奖完成
                            if (complete && numbers.size >= 6 && special > 0) {
                                Log.d("LSG_VM", "HomeLivePolling: 开奖完成")
                                // Clearing the target makes mergeSourceCaches return null until
                                // polling starts again.
                                cachedTargetIssue = 0
                                _specialArrived.value = true
                                _isLiveOnHome.value = false
                                Log.d("LSG_VM", "HomeLivePolling: STOP polling (complete, special=$special)")
                                return@launch
                            }

                            // ── 模拟模式：后端暂停时结束本轮轮询 ──────────
                            if ((_simMode.value || _testModeEnabled.value) && parsed.simPhase == "paused") {
                                Log.d("LSG_VM", "HomeLivePolling: sim_phase=paused，本轮模拟开奖结束")
                                cachedTargetIssue = 0
                                _specialArrived.value = true
                                _isLiveOnHome.value = false
                                return@launch
                            }

                            // ── 模拟模式：idle 且无号码，停止轮询 ───────
                            if ((_simMode.value || _testModeEnabled.value) && parsed.simPhase == "idle" && numbers.isEmpty()) {
                                Log.d("LSG_VM", "HomeLivePolling: sim_phase=idle，模拟已停止")
                                _isLiveOnHome.value = false
                                _isLivePolling.value = false
                                // When simulation goes idle, the live result is cleared and marked
                                // completed.
                                _liveDraw.value = null
                                _liveDrawCompleted.value = true
                                return@launch
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failed request or parse is logged and the loop keeps polling.
                    Log.w("LSG_VM", "HomeLivePolling: ${e.message}")
                }
                // Simulation and test mode poll every 500 ms, and normal mode every 200 ms.
                delay(if (_testModeEnabled.value || _simMode.value) 500L else 200L)
            }
            _isLiveOnHome.value = false
            Log.d("LSG_VM", "HomeLivePolling: STOP")
        }
    }

    /** 并发抓取所有数据源，完成后合并缓存结果 */
    private suspend fun fetchMultiSource(): Pair<DrawParsed?, String> {
        return kotlinx.coroutines.coroutineScope {
            val jobs = mutableListOf<kotlinx.coroutines.Deferred<Unit>>()
            var idx = 0
            for (url in sourceUrls) {
                val src = "data_$idx"
                jobs.add(async { fetchSourceUrl(url, this@MainViewModel, src) })
                idx++
            }
            // The counter restarts so HTML sources are keyed html_0, html_1 and so on, apart from
            // data_ keys.
            idx = 0
            for (url in htmlSourceUrls) {
                val src = "html_$idx"
                jobs.add(async { fetchHtmlSource(url, this@MainViewModel, src) })
                idx++
            }
            jobs.add(async { fetchLiveSource(this@MainViewModel) })
            // If any fetch throws, coroutineScope cancels the other fetches and rethrows, so no
            // merge happens.
            jobs.awaitAll()
            Pair(mergeSourceCaches(), "merged")
        }
    }

    /** 从所有数据源缓存中按目标期号投票合并 */
    private fun mergeSourceCaches(): DrawParsed? {
        val targetIssue = cachedTargetIssue
        if (targetIssue <= 0) return null

        val candidates = sourceCaches.values.filter { it.issue == targetIssue }
        if (candidates.isEmpty()) return null

        // 逐位投票 — 每位取出现次数最多的值
        val mergedNums = mutableListOf<Int>()
        // Each of the six positions takes its most frequent value. On a tie, the value first seen
        // among the candidates wins. Voting stops at the first position with no values or a winner
        // outside 1..49, so the result is a prefix of at most six numbers.
        for (pos in 0..5) {
            val counts = mutableMapOf<Int, Int>()
            for (c in candidates) {
                val v = c.numbers.getOrNull(pos) ?: continue
                counts[v] = (counts[v] ?: 0) + 1
            }
            if (counts.isEmpty()) break
            val top = counts.maxByOrNull { it.value } ?: break
            if (top.key !in 1..49) break
            mergedNums.add(top.key)
        }

        // 特码投票
        val specCounts = mutableMapOf<Int, Int>()
        for (c in candidates) {
            if (c.special > 0) specCounts[c.special] = (specCounts[c.special] ?: 0) + 1
        }
        // When no candidate has a positive special, the merged special is 0 and the result is not
        // complete.
        val mergedSpec = specCounts.maxByOrNull { it.value }?.key ?: 0

        // ConcurrentHashMap gives its values in no fixed order, so the date comes from whichever
        // candidate is seen first.
        val firstDate = candidates.firstOrNull()?.drawDate ?: ""
        return DrawParsed(targetIssue, mergedNums, mergedSpec, mergedNums.size >= 6 && mergedSpec > 0, firstDate)
    }

}
