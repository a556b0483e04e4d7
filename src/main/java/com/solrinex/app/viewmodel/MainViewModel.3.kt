package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.solrinex.app.cache.ModuleCache
import com.solrinex.app.model.Draw
import com.solrinex.app.model.LaohuangliData
import com.solrinex.app.model.ModuleData
import com.solrinex.app.model.SegmentStat
import com.solrinex.app.model.StatsData
import com.solrinex.app.network.ApiClient
import java.util.Calendar
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private var bgCheckJob: Job? = null

    /**
     * 停止定时后台检测
     */
    fun stopBackgroundDrawCheck() {
        bgCheckJob?.cancel()
        // Clearing the reference lets a later start know that no check is running.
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

        val now = Calendar.getInstance()
        val drawTime = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 21)
            set(Calendar.MINUTE, 33)
            set(Calendar.SECOND, 40)
            set(Calendar.MILLISECOND, 0)
        }
        // Once today's 21:33:40 has passed, count to tomorrow's draw. At exactly 21:33:40.000 the
        // time is not after the draw, so the result is 0.
        if (now.after(drawTime)) {
            drawTime.add(Calendar.DAY_OF_MONTH, 1)
        }
        // Seconds until the next draw, truncated toward zero. Example: at 20:33:40 this returns
        // 3600. Within the last second before the draw it also returns 0, the same value used for
        // test and simulation mode.
        val diff = (drawTime.timeInMillis - now.timeInMillis) / 1000
        return diff
    }

    // 隐藏期数
    private val _excludePeriods = MutableStateFlow(0)

    // setExcludePeriods: 更新隐藏期数，范围限定在1-100期
    fun setExcludePeriods(value: Int) {
        // Values outside the range are clamped: 0 becomes 1 and 250 becomes 100. The initial 0 can
        // never come back through this setter.
        _excludePeriods.value = value.coerceIn(1, 100)
    }

    internal val gson = Gson()

    private val _latestDraw = MutableStateFlow<Draw?>(null)
    private val _allDraws = MutableStateFlow<List<Draw>>(emptyList())
    private val _statsData = MutableStateFlow<StatsData?>(null)

    // 模块数据按模块名存储底层StateFlow: liuxiao, pingte, szpt, sqbk
    private val _liuxiaoData = MutableStateFlow<ModuleData?>(null)
    private val _pingteData = MutableStateFlow<ModuleData?>(null)
    private val _szptData = MutableStateFlow<ModuleData?>(null)
    private val _sqbkData = MutableStateFlow<ModuleData?>(null)
    private val _laohuangliData = MutableStateFlow<LaohuangliData?>(null)

    // 双池页面模块数据
    private val _ssPingteData = MutableStateFlow<ModuleData?>(null)     // 双池平特：从 cached_ss_pingte 读取
    private val _ssSqbkData = MutableStateFlow<ModuleData?>(null)       // 从 cached_ss_sqbk 读取
    private val _ss24mData = MutableStateFlow<LaohuangliData?>(null)    // 从 cached_ss_24m 读取
    private val _segmentStats = MutableStateFlow<List<SegmentStat>>(emptyList()) // 号段统计：从API实时拉取

    private val _isLoading = MutableStateFlow(false)

    private val _justFinishedDraw = MutableStateFlow(false)
    // 模拟模式与测试模式开关
    private val _simMode = MutableStateFlow(false)
    private val _testModeEnabled = MutableStateFlow(false)

    /**
     * 第一阶段：先从本地缓存恢复首页与各模块数据，再加载首页数据；
     * 第二阶段：预加载第一个统计模块（六肖）。
     */
    fun loadAll() {
        Log.d("LSG_VM", "loadAll: START - Phase 1: homepage data")
        viewModelScope.launch {
            _isLoading.value = true
            // The cache is restored before any network call so the screens show the last data at
            // once. A missing cache entry leaves the current value unchanged.
            ModuleCache.loadStatsData()?.let {
                _statsData.value = it
                Log.d("LSG_VM", "loadAll: stats from cache (instant)")
            }
            ModuleCache.loadModuleData("cached_liuxiao")?.let { _liuxiaoData.value = it }
            ModuleCache.loadModuleData("cached_pingte")?.let { _pingteData.value = it }
            ModuleCache.loadModuleData("cached_szpt")?.let { _szptData.value = it }
            ModuleCache.loadModuleData("cached_sqbk")?.let { _sqbkData.value = it }
            ModuleCache.loadLaohuangliData("cached_laohuangli")?.let { _laohuangliData.value = it }
            ModuleCache.loadModuleData("cached_ss_pingte")?.let { _ssPingteData.value = it }
            ModuleCache.loadModuleData("cached_ss_sqbk")?.let { _ssSqbkData.value = it }
            ModuleCache.loadLaohuangliData("cached_ss_24m")?.let { _ss24mData.value = it }

            // coroutineScope waits for both loads, so the loading flag stays true until the latest
            // draw and the full draw list have both finished.
            coroutineScope {
                launch { loadLatest() }
                launch { loadAllDraws() }
            }
            _isLoading.value = false
            Log.d("LSG_VM", "loadAll: Phase 1 DONE - homepage ready")

            Log.d("LSG_VM", "loadAll: Phase 2 - preloading first stat module (liuxiao)")
            // Phase 2 starts only after phase 1 has completed, so the six-zodiac module never
            // competes with the homepage requests.
            coroutineScope {
                launch { loadLiuxiao() }
            }
            Log.d("LSG_VM", "loadAll: Phase 2 DONE - first module preloaded")
        }
    }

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

    fun refreshAllStatModules() {
        // Runs before the launch, so the modules are marked stale before any reload begins.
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

    fun refreshOnResume() {
        _justFinishedDraw.value = false
        viewModelScope.launch {
            // These two run one after the other here, unlike silentRefresh, which runs them in
            // parallel.
            loadLatest()
            loadAllDraws()
            coroutineScope {
                launch { loadLiuxiao() }
                // loadSegmentStats starts its own job in viewModelScope, so this scope does not
                // wait for it to finish.
                loadSegmentStats()
            }
        }
    }

    fun silentRefresh() {
        viewModelScope.launch {
            coroutineScope {
                launch { loadLatest() }
                launch { loadAllDraws() }
            }
        }
    }

    fun loadSegmentStats() {
        viewModelScope.launch {
            try {
                val result = ApiClient.getRaw("/api/segment-stats")
                result.onSuccess { body ->
                    val json = JsonParser.parseString(body).asJsonObject
                    val success = json.get("success")
                    // A missing or false "success" keeps the previous segment list.
                    if (success != null && success.asBoolean) {
                        val dataArray: JsonArray? = json.get("data")?.asJsonArray
                        val list: List<SegmentStat> = if (dataArray != null) {
                            // If Gson returns null, an empty list is stored instead.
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
                // Parse errors thrown inside onSuccess also end up here, so no exception from this
                // request reaches viewModelScope.
                Log.w("LSG_VM", "号段统计异常: ${e.message}")
            }
        }
    }

}
