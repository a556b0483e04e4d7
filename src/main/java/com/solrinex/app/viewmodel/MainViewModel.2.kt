package com.solrinex.app.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.solrinex.app.Constants
import com.solrinex.app.model.Draw
import com.solrinex.app.model.LiveDrawResult
import com.solrinex.app.network.ApiClient
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

// This file is an excerpt of the class MainViewModel. It holds the module cache freshness checks,
// the test-mode and visible-module loading, the draw-time window checks, and the background draw polling.
// Members used here but declared elsewhere in the class:
//   fun startHomeLivePolling()
//   fun parseBackendLive(body: String): DrawParsed?
//   class DrawParsed
class MainViewModel(application: Application) : AndroidViewModel(application) {

    // ── 模块缓存：记录每个模块的加载时间，TTL 内视为新鲜 ──
    internal fun isModuleFresh(key: String): Boolean {
        // A module that was never marked loaded is never fresh.
        val loadedAt = moduleLoadTimes[key] ?: return false
        // The entry stays fresh while less than CACHE_TTL_MS has passed since markModuleLoaded.
        return System.currentTimeMillis() - loadedAt < CACHE_TTL_MS
    }

    internal fun markModuleLoaded(key: String) {
        moduleLoadTimes[key] = System.currentTimeMillis()
    }

    private fun clearModuleFresh() {
        moduleLoadTimes.clear()
    }

    fun forceReloadModule(module: String) {
        viewModelScope.launch {
            // 清除该模块的缓存标记，下次加载时重新请求
            moduleLoadTimes.remove(module)
        }
    }

    // ── 比赛模式：API 数据 ──
    private val _testModeEnabled = MutableStateFlow(false)  // 后台总开关（测试模式）

    // ── 用户角色：从 /api/test-mode/status 获取 ──
    private val _userRole = MutableStateFlow("user")
    val userRole: StateFlow<String> = _userRole.asStateFlow()
    suspend fun refreshRole(): String {
        return kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            try {
                val token = com.solrinex.app.ui.theme.AuthManager.getToken()
                // With no token, this returns "user" without touching the stored role.
                if (token.isNullOrEmpty()) return@withContext "user"
                val result = com.solrinex.app.network.ApiClient.getAuthRaw("/api/test-mode/status", token)
                // A null response, missing data or missing role all resolve to "user".
                val role = result?.optJSONObject("data")?.optString("role", "user") ?: "user"
                _userRole.value = role
                com.solrinex.app.ui.theme.AuthManager.setUserRole(role)
                role
            } catch (e: Exception) {
                android.util.Log.w("LSG_VM", "refreshRole: ${e.message}")
                // On failure, the last stored role is reused, or "user" if none was stored.
                com.solrinex.app.ui.theme.AuthManager.getUserRole() ?: "user"
            }
        }
    }

    // ── 权限控制：当前角色拥有的可见模块 key 集合 ──
    private val _visibleModules = MutableStateFlow<Set<String>>(emptySet())

    fun checkTestModeStatus() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val userId = com.solrinex.app.ui.theme.AuthManager.getToken()
                if (userId.isNullOrEmpty()) { android.util.Log.w("LSG_VM", "checkTestModeStatus: no token"); return@launch }
                val result = com.solrinex.app.network.ApiClient.getAuthRaw("/api/test-mode/status", userId)
                if (result != null && result.optBoolean("success")) {
                    val data = result.optJSONObject("data")
                    if (data != null) {
                        _testModeEnabled.value = data.optBoolean("test_mode", false)
                        // 直接从API读取角色
                        _userRole.value = data.optString("role", "user")
                        com.solrinex.app.ui.theme.AuthManager.setUserRole(data.optString("role", "user"))
                        val canAccess = data.optBoolean("can_access", false)
                        // 只要测试模式开关开+有权限 → 强制模拟模式（适用于所有角色）
                        if (_testModeEnabled.value && canAccess) {
                            _simMode.value = true  // 开关开 = 走模拟流程
                        } else {
                            _simMode.value = false
                            // 重置开奖完成标记
                            _liveDrawCompleted.value = false
                        }
                        android.util.Log.d("LSG_VM", "TestMode: enabled=${_testModeEnabled.value}, role=${_userRole.value}, simMode=${_simMode.value}")
                        // Visible modules are reloaded only after a successful status response
                        // that contains data.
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
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val token = com.solrinex.app.ui.theme.AuthManager.getToken()
                if (token.isNullOrEmpty()) { return@launch }
                val result = com.solrinex.app.network.ApiClient.getAuthRaw("/api/auth/visible-modules", token)
                if (result != null && result.optBoolean("success")) {
                    val arr = result.optJSONArray("data")
                    if (arr != null) {
                        val set = mutableSetOf<String>()
                        for (i in 0 until arr.length()) {
                            // A non-object entry throws here, so the whole load is abandoned and
                            // the previous set is kept.
                            val item = arr.getJSONObject(i)
                            set.add(item.optString("module_key"))
                        }
                        // Replaces the set rather than merging, so modules the server dropped
                        // disappear.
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
        // The completed and sim checks come before the test-mode check, so test mode cannot force
        // true after a draw has finished or while simulating.
        if (_liveDrawCompleted.value) return false  // 已开完 → false
        if (_simMode.value) return false             // 模拟模式 → false
        if (_testModeEnabled.value) return true      // 测试模式开关开 → true
        val now = Calendar.getInstance()
        // Seconds since local midnight, 0..86399. For example, 21:33:40 gives 77620.
        val secOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 +
                now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)
        // 生产窗口：21:33:40 ~ 21:36:00（77620~77760）
        return secOfDay in 77620..77760
    }

    /** 硬触发窗口：77620~77760（21:33:40~21:36:00） */
    fun isHardDrawTime(): Boolean {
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
        if (_liveDrawCompleted.value) return false  // 已开完 → false
        if (_simMode.value) return false             // 模拟模式 → false
        if (_testModeEnabled.value) return true      // 测试模式开关开 → true
        val now = Calendar.getInstance()
        val secOfDay = now.get(Calendar.HOUR_OF_DAY) * 3600 +
                now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND)
        // The upper bound is exclusive, so the soft window is seconds 77616..77619 and never
        // overlaps the hard window that starts at 77620.
        return secOfDay in 77616 until 77620
    }

    // ── 后台轮询：软触发窗口内每秒请求后端 /api/ws-live ──
    // 拿到首球后推送开奖数据并启动全屏轮询
    // 真实模式下只接受期号 ≥ 目标期号的数据；测试模式/模拟模式不过滤期号
    private var lastDrawDate: Int = 0
    private var cachedTargetIssue: Int = 0           // 目标期号
    private var bgCheckJob: Job? = null

    fun startBackgroundDrawCheck() {
        // Prevents a second loop while one is still running.
        if (bgCheckJob?.isActive == true) return
        if (!isSoftDrawTime()) return

        // Once full-screen polling is active or the draw is done, the one-second backend poll is
        // not needed.
        if (_isLivePolling.value || _liveDrawCompleted.value) return  // 全屏或开完后不轮询
        // Day of year from the local calendar. For example, day 45 gives a target issue of
        // 2026045.
        lastDrawDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // 目标期号 = 2026000 + 当年第几天
        cachedTargetIssue = lastDrawDate + 2026000

        bgCheckJob = viewModelScope.launch(Dispatchers.IO) {
            android.util.Log.d("LSG_VM", "BgDrawCheck: START (软触发，后端轮询)")
            var failCount = 0
            while (isActive) {
                // The window is re-checked on every pass. Once the clock reaches 77620, or the
                // draw is marked completed, the loop ends even though no data came back.
                if (!isSoftDrawTime()) {
                    android.util.Log.d("LSG_VM", "BgDrawCheck: 软触发窗口结束，退出（等待硬触发）")
                    break
                }
                if (_isLivePolling.value) {  // 已进全屏
                    android.util.Log.d("LSG_VM", "BgDrawCheck: 已进入全屏，退出")
                    break
                }

                // This is true only when numbers were pushed and full-screen polling was started.
                // A null or unparsable body, empty numbers and a skipped old issue all give false
                // without counting as failures.
                val success = try {
                    val json = ApiClient.getRaw("/api/ws-live").getOrNull()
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
                            // Cuts the first four characters from issues of seven or more digits.
                            // For example, "2026045" becomes "045", and Draw.issue then parses
                            // that to 45. Shorter issues are kept whole.
                            if (expect.length >= 7) expect = expect.substring(4)
                            _liveDraw.value = LiveDrawResult(
                                expectNo = expect,
                                numbers = snap.numbers.map { it.toString() },
                                drawDate = snap.drawDate,
                                source = "backend"
                            )
                            // 同步更新 latestDraw
                            _latestDraw.value = Draw(
                                issue = expect.toIntOrNull() ?: 0,
                                drawDate = snap.drawDate,
                                numbers = snap.numbers,
                                special = snap.special,
                                zodiac = if (snap.special > 0) Constants.getZodiac(snap.special) else null
                            )
                            // 启动全屏轮询
                            startHomeLivePolling()
                        }
                    }
                    ok
                } catch (e: Exception) {
                    // Only thrown exceptions count here. The count never resets and is used only
                    // for logging; it never stops the loop.
                    failCount++
                    android.util.Log.w("LSG_VM", "BgDrawCheck: 请求失败 #$failCount - ${e.message}")
                    false
                }
                // 拿无意义（数字空/忽略）或失败 → 静默等下个 1000ms 重试
                // 拿有意义 → break 退出轮询，全屏轮询接手
                if (success) break
                kotlinx.coroutines.delay(1000)
            }
        }
    }

}
