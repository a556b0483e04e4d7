package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.solrinex.app.cache.ModuleCache
import com.solrinex.app.model.LaohuangliData
import com.solrinex.app.model.ModuleData
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow

class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "LSG_VM"
        /**
         * Also used as the wait before apiGet's single retry.
         */
        private const val BETWEEN_MODULES_DELAY_MS = 1000L
    }

    // ============================================================
    // 状态暴露
    // ============================================================

    private val _laohuangliData = MutableStateFlow(LaohuangliData())

    /**
     * Holds a default ModuleData until the first successful load.
     */
    private val _ssPingteData = MutableStateFlow(ModuleData())

    private val _ssSqbkData = MutableStateFlow(ModuleData())

    // ============================================================
    // 底层工具
    // ============================================================

    // 私有 Gson 实例
    private val gson = Gson()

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
            Log.d(TAG, "apiGet: $path → fetching...")
            // reified 内联函数可以捕获 reified 类型参数，
            // 获取完整泛型信息（如 LaohuangliData），
            // gson.fromJson 能正确解析复杂嵌套对象。
            // 走 ApiClient 获取原始 JSON 字符串
            ApiClient.getRaw(path).mapCatching { rawJson ->
                Log.d(TAG, "apiGet: $path → got ${rawJson.length} bytes, parsing...")
                // 从 API 响应包装器中提取 "data" 字段（API 返回 {"data": {...}}）
                val jsonObj = JsonParser.parseString(rawJson).asJsonObject
                // T is reified because this function is inline, so TypeToken keeps the full
                // generic type instead of losing it to erasure.
                val typeToken = object : TypeToken<T>() {}.type
                // Only the "data" field of the wrapper is parsed; if it is absent or JSON null,
                // Gson yields null, which the next log line allows for.
                val parsed: T = gson.fromJson(jsonObj.get("data"), typeToken)
                Log.d(TAG, "apiGet: $path → parsed OK, type=${parsed?.let { it::class.simpleName } ?: "null"}")
                parsed
            }
        } catch (e: Exception) {
            // Reached only when getRaw throws; parse errors are already wrapped as failures by
            // mapCatching.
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
        if (first.isSuccess) return first
        // 首次失败 → 1秒后重试一次
        delay(BETWEEN_MODULES_DELAY_MS)
        // The second result is returned as is, so there are at most two attempts and one delay.
        return apiGetOnce(path)
    }

    // ============================================================
    // 模块加载方法
    // ============================================================

    private suspend fun loadLaohuangli() {
        // The cache is written only after a successful parse, and a failure leaves the current
        // state unchanged.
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

    private suspend fun loadSsPingte() {
        // Tried once only; on failure the previous state is kept and the cache is not touched.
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

    private suspend fun loadSsSqbk() {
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

}
