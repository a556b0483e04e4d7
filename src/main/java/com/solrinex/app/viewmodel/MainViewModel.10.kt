package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonParser
import com.solrinex.app.Constants
import com.solrinex.app.model.Draw
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.model.VersionInfo
import com.solrinex.app.network.ApiClient
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val _allDraws = MutableStateFlow<List<Draw>>(emptyList())
    private val _liveDraw = MutableStateFlow<LiveDrawResult?>(null)
    private val _isLivePolling = MutableStateFlow(false)
    private var livePollingJob: Job? = null
    private val _specialArrived = MutableStateFlow(false)
    private val _simMode = MutableStateFlow(false)
    private val _testModeEnabled = MutableStateFlow(false)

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
        // With no history, the callback still fires with two empty lists.
        val draws = _allDraws.value
        if (draws.isEmpty()) {
            callback(emptyList(), emptyList())
            return Pair(emptyList(), emptyList())
        }

        // 统计生肖热冷
        val zodiacStats = mutableMapOf<String, Int>()
        for (d in draws) {
            val z = Constants.getZodiac(d.special)
            zodiacStats[z] = (zodiacStats[z] ?: 0) + 1
        }

        // The default mode orders zodiacs by their first appearance in the draw list. Hot and cold
        // only include zodiacs that have appeared at least once.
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

        // If zodiacCount exceeds the available zodiacs, all of them are taken.
        val recommendedZodiacs = sortedZodiacs.take(zodiacCount)

        // 基础预测号码（1-49中属于推荐生肖的号码）
        val basePred = (1..49).filter { n -> Constants.getZodiac(n) in recommendedZodiacs }.toSet()

        // 屏蔽：近期特码
        val excluded = mutableSetOf<Int>()
        // Counting starts at index 0, the same draw that excludeSameZodiac treats as the latest.
        val avoidCount = minOf(excludePeriods, draws.size)
        for (i in 0 until avoidCount) {
            val d = draws[i]
            if (excludeAll) {
                excluded.addAll(d.numbers)
                excluded.add(d.special)
            } else if (excludeSpecial) {
                excluded.add(d.special)
            }
        }
        // Only draws[0] is used, but this exclusion needs at least two draws.
        if (excludeSameZodiac && draws.size >= 2) {
            val lastZodiac = Constants.getZodiac(draws[0].special)
            (1..49).filterTo(excluded) { Constants.getZodiac(it) == lastZodiac }
        }
        excluded.addAll(manualExclude)

        var finalPred = basePred.toMutableList().filter { it !in excluded }
        // Only numbers from the base prediction are reported as excluded. Manual excludes outside
        // the recommended zodiacs do not appear here.
        val finalExcluded = basePred.filter { it in excluded }.toMutableList()

        // 单双大小筛选
        val unfiltered = finalPred
        // Big means 25 and above. Setting both odd and even, or both big and small, leaves no
        // numbers.
        finalPred = finalPred.filter { n ->
            !(oddOnly && n % 2 == 0)
            && !(evenOnly && n % 2 != 0)
            && !(bigOnly && n < 25)
            && !(smallOnly && n >= 25)
        }.toMutableList()
        // 被单双大小筛选掉的也加入屏蔽区
        finalExcluded.addAll(unfiltered.filter { it !in finalPred }.toMutableList())

        val result = Pair(finalPred.sorted(), finalExcluded.sorted())
        callback(result.first, result.second)
        return result
    }

    /** 检查版本更新 */
    fun checkUpdate(
        currentVersionCode: Int,
        onResult: (VersionInfo) -> Unit,
        onError: ((String) -> Unit)? = null
    ) {
        viewModelScope.launch {
            try {
                val result = ApiClient.checkVersion(currentVersionCode)
                val info = result.getOrNull()
                if (info != null) {
                    onResult(info)
                } else {
                    // A failed result without a message, or an empty result, reports the fixed
                    // fallback text.
                    onError?.invoke(result.exceptionOrNull()?.message ?: "检查失败")
                }
            } catch (e: Exception) {
                onError?.invoke(e.message ?: "检查失败")
            }
        }
    }

    /** 开始直播轮询 — 连接开启时立即轮询，收到数据时0.5s快速重试 */
    fun startLivePolling() {
        // A second start while polling is already active is ignored. Otherwise the previous live
        // result is cleared first.
        if (_isLivePolling.value) return
        _isLivePolling.value = true
        _liveDraw.value = null

        livePollingJob = viewModelScope.launch(Dispatchers.IO) {
            var consecutiveErrors = 0
            while (isActive) {
                // 开奖时间内轮询
                if (!isDrawTime()) break

                var pollSuccess = false
                try {
                    val result = ApiClient.getRaw("/api/ws-live")
                    if (result.isSuccess) {
                        val jo = JsonParser.parseString(result.getOrNull())
                            .asJsonObject
                        val success = jo.get("success")?.asBoolean ?: false
                        if (success) {
                            val data = jo.getAsJsonObject("data")
                            val issue = data.get("issue")?.asInt ?: 0
                            var issueStr = issue.toString()
                            if (issueStr.length >= 7) {
                                // Issues of seven or more digits keep everything after the first
                                // four characters, for example 1234056 becomes "056".
                                issueStr = issueStr.substring(4)
                            }
                            val numbers = mutableListOf<Int>()
                            data.get("numbers")?.asJsonArray?.forEach { numbers.add(it.asInt) }
                            val special = data.get("special")?.asInt ?: 0
                            val complete = data.get("complete")?.asBoolean ?: false
                            val drawDate = data.get("draw_date")?.asString ?: ""

                            // A missing or zero issue counts as a failed poll, which feeds the
                            // backoff.
                            if (issue > 0) {
                                pollSuccess = true

                                // A complete result with a special number is skipped as an older
                                // issue. pollSuccess stays true, so polling continues at the fast
                                // rate.
                                if (complete && numbers.size >= 6 && special > 0) {
                                    Log.d("LSG_VM", "LivePolling: 跳过完整旧期数据 期$issueStr")
                                } else {
                                    val allNums = numbers.map { it.toString() } +
                                        if (special > 0) listOf(special.toString()) else emptyList()
                                    val newLive = LiveDrawResult(
                                        issue = issueStr,
                                        numbers = allNums,
                                        drawDate = drawDate,
                                        source = "live"
                                    )
                                    val prev = _liveDraw.value
                                    // Any change in issue or number list replaces the live draw.
                                    // Identical repeats are ignored, so collectors are not
                                    // re-notified.
                                    val isNew = prev == null ||
                                        prev.issue != newLive.issue ||
                                        newLive.numbers.size > prev.numbers.size ||
                                        newLive.numbers != prev.numbers

                                    if (isNew) {
                                        _liveDraw.value = newLive
                                        Log.d("LSG_VM", "Live更新: 期$issueStr ${allNums.size}个号码 " +
                                            "complete=$complete")
                                    }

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
                // Test and simulation modes poll every 500 ms even when nothing arrives.
                val isTestMode = _testModeEnabled.value
                val delayMs = when {
                    isTestMode -> 500L
                    _simMode.value -> 500L
                    !pollSuccess -> {
                        // 无数据时指数退避
                        val backoff = 1000L * (1L shl minOf(consecutiveErrors, 3))
                        minOf(backoff, 10000L)
                    }
                    else -> 500L
                }
                delay(delayMs)
            }
            _isLivePolling.value = false
        }
    }

    /** 停止直播轮询 */
    fun stopLivePolling() {
        livePollingJob?.cancel()
        livePollingJob = null
        // The flag is cleared here as well, because cancellation during delay ends the loop before
        // its own reset runs.
        _isLivePolling.value = false
    }

}
