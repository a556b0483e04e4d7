package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.solrinex.app.cache.ModuleCache
import com.solrinex.app.model.Jqs6Data
import com.solrinex.app.model.Jqs6Item
import com.solrinex.app.model.Jqs7Data
import com.solrinex.app.model.Jqs7Record
import com.solrinex.app.model.LaohuangliData
import com.solrinex.app.model.ModuleStats
import com.solrinex.app.model.SqptData
import com.solrinex.app.model.SqptGroup
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class MainViewModel(context: Application) : AndroidViewModel(context) {

    companion object

    private val gson = Gson()

    private val _ss24mData = MutableStateFlow<LaohuangliData?>(null)
    private val _jqs7Data = MutableStateFlow<Jqs7Data?>(null)
    private val _jqs6Data = MutableStateFlow<Jqs6Data?>(null)
    private val _jqsSqptData = MutableStateFlow<SqptData?>(null)
    private val _refreshMessage = MutableStateFlow<String?>(null)

    // ============================================
    // 网络请求模块
    // 每个模块独立拉取数据
    // ============================================

    private suspend fun loadSs24m() {
        val path = "/api/ss_24m"
        // The outer catch covers getRaw throwing; mapCatching below already turns parse errors
        // into a failure, so both paths end in onFailure.
        val result = try {
            Log.d("LSG_VM", "apiGet: $path → fetching...")
            ApiClient.getRaw(path).mapCatching { json ->
                Log.d("LSG_VM", "apiGet: $path → got ${json.length} bytes, parsing...")
                // When "data" is absent, get returns null and Gson yields a null model, which
                // still counts as success below.
                val element = JsonParser.parseString(json).asJsonObject.get("data")
                val data = gson.fromJson<LaohuangliData>(element, object : TypeToken<LaohuangliData>() {}.type)
                Log.d("LSG_VM", "apiGet: $path → parsed OK, type=${data?.let { it::class.simpleName } ?: "null"}")
                data
            }
        } catch (e: Exception) {
            Log.e("LSG_VM", "apiGet: $path → EXCEPTION ${e.message}", e)
            Result.failure(e)
        }
        // On failure neither the state nor the cache changes, so the last good data stays visible.
        result.onSuccess { data ->
            _ss24mData.value = data
            ModuleCache.saveModule("cached_ss_24m", data)
        }.onFailure { e ->
            Log.e("LSG_VM", "loadSs24m: FAILED - ${e.message}")
        }
    }

    private suspend fun loadJqs7() {
        try {
            // getOrThrow moves a network failure into the catch, leaving the previous value
            // untouched.
            val json = ApiClient.getRaw("/api/jqs/7xiao?force=true").getOrThrow()
            val root = JsonParser.parseString(json).asJsonObject
            val data = root.getAsJsonArray("data")
            // A missing "data" gives a null array, which Gson maps to null, so the result is an
            // empty list rather than an error.
            val records: List<Jqs7Record> = gson.fromJson(data, object : TypeToken<List<Jqs7Record>>() {}.type) ?: emptyList()
            // Stats are optional; without the key the module is still built, with null stats.
            val stats: ModuleStats? = if (root.has("stats")) gson.fromJson(root.getAsJsonObject("stats"), ModuleStats::class.java) else null
            _jqs7Data.value = Jqs7Data(records, stats)
            Log.d("LSG_VM", "loadJqs7: OK, ${records.size} records, stats=$stats")
        } catch (e: Exception) {
            Log.e("LSG_VM", "loadJqs7: FAILED - ${e.message}", e)
        }
    }

    private suspend fun loadJqs6() {
        try {
            val json = ApiClient.getRaw("/api/jqs/6xiao12?force=true").getOrThrow()
            val root = JsonParser.parseString(json).asJsonObject
            val data = root.getAsJsonArray("data")
            val records: List<Jqs6Item> = gson.fromJson(data, object : TypeToken<List<Jqs6Item>>() {}.type) ?: emptyList()
            val stats: ModuleStats? = if (root.has("stats")) gson.fromJson(root.getAsJsonObject("stats"), ModuleStats::class.java) else null
            _jqs6Data.value = Jqs6Data(records, stats)
            Log.d("LSG_VM", "loadJqs6: OK, ${records.size} records, stats=$stats")
        } catch (e: Exception) {
            Log.e("LSG_VM", "loadJqs6: FAILED - ${e.message}", e)
        }
    }

    private suspend fun loadJqsSqpt() {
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
        viewModelScope.launch {
            // Set before the load so the progress text shows while the request runs.
            _refreshMessage.value = "正在刷新..."
            try {
                // The load functions catch their own errors, so a failed fetch still ends in
                // "刷新完成". An unknown module name matches no branch and also reports completion.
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
                }
                _refreshMessage.value = "刷新完成"
            } catch (e: Exception) {
                // Only exceptions that escape a load function reach this message.
                _refreshMessage.value = "刷新失败: ${e.message}"
            }
        }
    }

}
