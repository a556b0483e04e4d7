package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.solrinex.app.cache.DrawCache
import com.solrinex.app.cache.ModuleCache
import com.solrinex.app.model.Draw
import com.solrinex.app.model.StatsData
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    val gson: Gson = Gson()

    private val _allDraws = MutableStateFlow<List<Draw>>(emptyList())
    val allDraws: StateFlow<List<Draw>> = _allDraws.asStateFlow()

    private val _statsData = MutableStateFlow<StatsData?>(null)
    val statsData: StateFlow<StatsData?> = _statsData.asStateFlow()

    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    // ── 实时轮询状态 ──
    private var homeLiveJob: Job? = null
    private val _isLivePolling = MutableStateFlow(false)
    private val _isLiveOnHome = MutableStateFlow(false)

    /**
     * 解析 source 数据：JSON 对象中 k 字段的内容
     *
     * CSV 格式: "期号,球1,球2,球3,球4,球5,球6,特码[,...]"
     */
    private fun parseSourceDraw(body: String): DrawParsed? {
        try {
            // 取 k 字段并按逗号拆分
            val clean = JsonParser.parseString(body)
                .asJsonObject.get("k")?.asString
                ?: return null
            val parts = clean.split(",")
            if (parts.size < 2) return null

            // 期号：补齐 7 位
            var issue = parts[0].trim().toIntOrNull() ?: return null
            // Short issue numbers are widened by adding 2026000, so 58 becomes 2026058; values of
            // 100000 or more pass unchanged.
            if (issue < 100000) issue += 2026000

            // 球号：取第 1~6 个正整数
            val nums = mutableListOf<Int>()
            // Reads at most fields 1 to 6 and stops at the first field with no digits or a value
            // outside 1..49, so the list can hold fewer than six numbers and later fields are
            // ignored.
            for (i in 1..minOf(parts.size - 1, 6)) {
                val n = Regex("\\d+").find(parts[i].trim())?.value?.toInt() ?: break
                if (n in 1..49) nums.add(n) else break
            }
            // 特码：第 7 个正整数
            val spec = if (nums.size >= 6 && parts.size > 7) {
                Regex("\\d+").find(parts[7].trim())?.value?.toInt() ?: 0
            } else 0

            // An absent or out-of-range special still returns the numbers found, but marked
            // incomplete with special 0.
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

    private fun parseHtmlDraw(html: String): DrawParsed? {
        try {
            // Only the text after the first "kj-tit" marker up to the next one is parsed, so just
            // the first draw block on the page is used.
            val sections = html.split("class=\"kj-tit\"")
            if (sections.size < 2) return null
            val block = sections[1]

            val issueMatch = Regex("text-strong\">(\\d+)<").find(block) ?: return null
            var issue = issueMatch.groupValues[1].toIntOrNull() ?: return null
            if (issue < 100000) issue += 2026000

            val dateMatch = Regex("(\\d{4})年(\\d{2})月(\\d{2})日").find(block)
            val drawDate = if (dateMatch != null)
                "${dateMatch.groupValues[1]}-${dateMatch.groupValues[2]}-${dateMatch.groupValues[3]}"
            else ""

            // Only red, blue and green ball tags count, in page order: the first six are the
            // numbers and the seventh is the special.
            val ballRegex = Regex("<dt class=\"ball-(?:red|blue|green)\">(\\d+)</dt>")
            val balls = ballRegex.findAll(block)
                .map { it.groupValues[1].toIntOrNull() }
                .filterNotNull()
                .toList()
            if (balls.size < 2) return null

            val numbers = balls.take(6)
            val special = if (balls.size >= 7) balls[6] else 0
            // The draw counts as complete only when a seventh ball exists and is positive.
            return DrawParsed(issue, numbers, special, balls.size >= 7 && special > 0, drawDate,)
        } catch (e: Exception) {
            Log.w("LSG_VM", "parseHtmlDraw error: ${e.message}")
            return null
        }
    }

    // ════════════════════════════════════════════════════════════════════════
    // 阶段1：后端实时 API 解析
    // ════════════════════════════════════════════════════════════════════════

    private fun parseBackendLive(body: String): DrawParsed? {
        try {
            val root = JsonParser.parseString(body).asJsonObject
            // A missing or false "success" flag rejects the whole body.
            if (root["success"]?.asBoolean != true) return null
            val data = root.getAsJsonObject("data") ?: return null
            // The issue is required; an absent or JSON-null issue rejects the draw.
            val issue: Int = data.get("issue")?.let { if (it.isJsonNull) null else it.asInt } ?: return null

            val numbers = mutableListOf<Int>()
            data.get("numbers")?.let {
                if (!it.isJsonNull) it.asJsonArray.forEach { n -> if (!n.isJsonNull) numbers.add(n.asInt) }
            }
            // A missing or null special becomes -1 here, unlike the 0 the other parsers use.
            val special = data.get("special")?.let { if (it.isJsonNull) null else it.asInt } ?: -1
            val complete = data.get("complete")?.asBoolean ?: false
            val drawDate = data.get("draw_date")?.asString ?: ""
            val simPhase = data.get("sim_phase")?.asString ?: "idle"
            return DrawParsed(issue, numbers, special, complete, drawDate, simPhase)
        } catch (e: Exception) {
            Log.w("LSG_VM", "parseBackendLive error: ${e.message}")
            return null
        }
    }

    /** 停止轮询任务 */
    private fun stopHomeLivePolling() {
        // Both live flags are cleared along with the job, so no state reports polling after
        // cancellation.
        homeLiveJob?.cancel()
        homeLiveJob = null
        _isLiveOnHome.value = false
        _isLivePolling.value = false
    }

    // ════════════════════════════════════════════════════════════════════════
    // 数据加载
    // ════════════════════════════════════════════════════════════════════════

    private suspend fun loadAllDraws() {
        // 先从缓存加载
        val cached = DrawCache.load()
        // Cached draws are published first so the list shows before the network call returns.
        if (cached != null) {
            _allDraws.value = cached
            Log.d("LSG_VM", "loadAllDraws: loaded ${cached.size} from cache")
        }

        // 再从 API 更新：取响应中的 data 字段并解析
        val path = "/api/draws?limit=200"
        // The outer catch covers failures thrown before mapCatching runs; parse errors inside it
        // become a failed Result.
        val result: Result<List<Draw>> = try {
            Log.d("LSG_VM", "apiGet: $path → fetching...")
            ApiClient.getRaw(path).mapCatching { body ->
                Log.d("LSG_VM", "apiGet: $path → got ${body.length} bytes, parsing...")
                val element = JsonParser.parseString(body).asJsonObject.get("data")
                val parsed = gson.fromJson<List<Draw>>(element, object : TypeToken<List<Draw>>() {}.type)
                Log.d("LSG_VM", "apiGet: $path → parsed OK, type=${parsed?.let { it::class.simpleName } ?: "null"}")
                parsed
            }
        } catch (e: Exception) {
            Log.e("LSG_VM", "apiGet: $path → EXCEPTION ${e.message}", e)
            Result.failure(e)
        }
        result.onSuccess { draws ->
            if (draws != _allDraws.value) {
                _allDraws.value = draws
                Log.d("LSG_VM", "loadAllDraws: updated from API, ${draws.size} draws")
            }
            // The cache is rewritten on every successful fetch, even when the list is unchanged.
            DrawCache.save(draws)
        }.onFailure { err ->
            if (_allDraws.value.isEmpty()) {
                _errorMessage.value = "加载开奖记录失败: ${err.message}"
            }
        }
    }

    private suspend fun loadStats() {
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
            // Stats are cached under "cached_stats" only after a successful parse.
            ModuleCache.saveModule("cached_stats", stats)
        }.onFailure { err ->
            Log.e("LSG_VM", "loadStats: FAILED - ${err.message}")
        }
    }
}
