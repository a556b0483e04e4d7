package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.Draw
import com.solrinex.app.model.SegmentStat
import com.solrinex.app.model.ZodiacStatsData
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object { private const val TAG = "LSG_VM" }

    private val gson = Gson()

    // ========== 开奖数据 ==========
    private val _latestDraw = MutableStateFlow<Draw?>(null)

    // ========== 统计数据 ==========
    private val _waveStats = MutableStateFlow<List<SegmentStat>>(emptyList())
    private val _zodiacStats = MutableStateFlow<ZodiacStatsData?>(null)

    // ========== 状态 ==========
    private val _errorMessage = MutableStateFlow<String?>(null)
    private val _simMode = MutableStateFlow(false)

    // ========== 波色统计 ==========

    fun loadWaveStats() {
        viewModelScope.launch {
            try {
                val result = ApiClient.getRaw("/api/wave-stats")
                if (result.isSuccess) {
                    val json = JsonParser.parseString(result.getOrThrow()).asJsonObject
                    // A missing or false "success" keeps the previous stats.
                    if (json.get("success")?.asBoolean == true) {
                        val segments = json.get("data")?.asJsonArray
                        val segmentList = if (segments != null) {
                            // A null result from Gson falls back to an empty list, so the stats
                            // are cleared instead of becoming null.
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
        viewModelScope.launch {
            try {
                val result = ApiClient.getRaw("/api/zodiac-stats")
                if (result.isSuccess) {
                    val json = JsonParser.parseString(result.getOrThrow()).asJsonObject
                    if (json.get("success")?.asBoolean == true) {
                        val dataJson = json.get("data")
                        // A missing "data" keeps the previous zodiac stats and logs nothing.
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

    // ========== 通用 API 请求方法 ==========

    /** Fetches [path] and parses the "data" field of the response into T */
    private suspend inline fun <reified T> apiGet(path: String): Result<T> {
        return try {
            Log.d(TAG, "apiGet: $path → fetching...")
            val result = ApiClient.getRaw(path)
            if (result.isSuccess) {
                val body = result.getOrThrow()
                // Parse errors become a failed Result here instead of being thrown. The outer
                // catch only sees exceptions from getRaw itself.
                runCatching {
                    Log.d(TAG, "apiGet: $path → got ${body.length} bytes, parsing...")
                    // Unlike the load methods, this does not check the "success" flag. It parses
                    // "data" whatever the flag says.
                    val json = JsonParser.parseString(body).asJsonObject
                    val dataJson = json.get("data")
                    // T is reified, so the TypeToken keeps its full generic type (for example
                    // List<Draw>) instead of an erased one.
                    val data = gson.fromJson<T>(dataJson, object : TypeToken<T>() {}.type)
                    Log.d(TAG, "apiGet: $path → parsed OK, type=${data?.let { it::class.simpleName } ?: "null"}")
                    data
                }
            } else {
                // A failed result always carries an exception, so the cast only rewraps the
                // original cause for the caller.
                Result.failure(result.exceptionOrNull() as Throwable)
            }
        } catch (e: Exception) {
            Log.e(TAG, "apiGet: $path → EXCEPTION ${e.message}", e)
            Result.failure(e)
        }
    }

    /** 获取开奖列表（DB 模式），取期号最大的一期作为最新开奖 */
    private suspend fun loadLatest() {
        // During draw time or sim mode the previous draw is kept untouched.
        if (isDrawTime() || _simMode.value) return
        stopHomeLivePolling()
        Log.d(TAG, "loadLatest: calling /api/latest (DB mode)")
        val result = ApiClient.getRaw("/api/latest")
        if (result.isSuccess) {
            val json = result.getOrThrow()
            try {
                val root = JsonParser.parseString(json).asJsonObject
                val dataArray = root.getAsJsonArray("data")
                // A missing or empty "data" array keeps the previous draw.
                if (dataArray != null && dataArray.size() > 0) {
                    val drawList = mutableListOf<Draw>()
                    for (i in 0 until dataArray.size()) {
                        val obj = dataArray[i].asJsonObject
                        // A non-numeric field makes asInt throw. The whole list is then dropped
                        // and only logged.
                        drawList.add(Draw(
                            issue = obj.get("issue")?.asInt ?: 0,
                            date = obj.get("date")?.asString ?: "",
                            numbers = obj.get("numbers")?.asJsonArray?.map { it.asInt } ?: emptyList(),
                            special = obj.get("special")?.asInt ?: 0,
                            zodiac = obj.get("zodiac")?.asString ?: ""
                        ))
                    }
                    // The highest issue wins. Entries without an issue default to 0, so they only
                    // win when no entry has one.
                    _latestDraw.value = drawList.maxByOrNull { it.issue }
                    Log.d(TAG, "loadLatest: got ${drawList.size} draws")
                }
            } catch (e: Exception) {
                Log.e(TAG, "loadLatest: parse error - ${e.message}")
            }
        }
        // Only a failed request sets the user-facing error. Parse errors are logged and nothing
        // more.
        result.exceptionOrNull()?.let {
            Log.e(TAG, "loadLatest: FAILED - ${it.message}")
            _errorMessage.value = "加载开奖失败: ${it.message}"
        }
    }

}
