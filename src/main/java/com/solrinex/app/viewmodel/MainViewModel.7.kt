package com.solrinex.app.viewmodel

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.solrinex.app.cache.ModuleCache
import com.solrinex.app.model.ModuleData
import com.solrinex.app.network.ApiClient
import kotlinx.coroutines.flow.MutableStateFlow

// Four suspend loaders fetch each module from the API, parse it,
// and publish it to its state flow.
class MainViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    private val _liuxiaoData = MutableStateFlow<ModuleData?>(null)
    private val _pingteData = MutableStateFlow<ModuleData?>(null)
    private val _szptData = MutableStateFlow<ModuleData?>(null)
    private val _sqbkData = MutableStateFlow<ModuleData?>(null)

    private val gson = Gson()

    // Fetches the raw response for the path and parses its "data" element as T.
    private suspend inline fun <reified T> apiGet(path: String): Result<T> {
        return try {
            Log.d("LSG_VM", "apiGet: $path → fetching...")
            ApiClient.getRaw(path).mapCatching { raw ->
                Log.d("LSG_VM", "apiGet: $path → got ${raw.length} bytes, parsing...")
                // A missing "data" key gives null here, which Gson turns into a successful null
                // result rather than a failure. A root that is not a JSON object throws, and
                // mapCatching turns that into a failure.
                val data = JsonParser.parseString(raw).asJsonObject.get("data")
                // T is reified, so the anonymous TypeToken captures the concrete type, including
                // any generic arguments.
                val parsed = gson.fromJson<T>(data, object : TypeToken<T>() {}.type)
                Log.d("LSG_VM", "apiGet: $path → parsed OK, type=${parsed?.let { it::class.simpleName } ?: "null"}")
                parsed
            }
        } catch (e: Exception) {
            Log.e("LSG_VM", "apiGet: $path → EXCEPTION ${e.message}", e)
            Result.failure(e)
        }
    }

    suspend fun loadLiuxiao() {
        val result = apiGet<ModuleData?>("/api/liuxiao")
        // A success with null data still clears the flow and is passed to the cache.
        result.onSuccess {
            _liuxiaoData.value = it
            ModuleCache.saveModule("cached_liuxiao", it)
        }
        // On failure, the flow keeps its previous value and the cache is not written.
        result.onFailure { Log.e("LSG_VM", "loadLiuxiao: FAILED - ${it.message}") }
    }

    suspend fun loadPingte() {
        val result = apiGet<ModuleData?>("/api/pingte")
        result.onSuccess {
            _pingteData.value = it
            ModuleCache.saveModule("cached_pingte", it)
        }
        result.onFailure { Log.e("LSG_VM", "loadPingte: FAILED - ${it.message}") }
    }

    suspend fun loadSzpt() {
        val result = apiGet<ModuleData?>("/api/szpt")
        result.onSuccess {
            _szptData.value = it
            ModuleCache.saveModule("cached_szpt", it)
        }
        result.onFailure { Log.e("LSG_VM", "loadSzpt: FAILED - ${it.message}") }
    }

    suspend fun loadSqbk() {
        val result = apiGet<ModuleData?>("/api/sqbk")
        result.onSuccess {
            _sqbkData.value = it
            ModuleCache.saveModule("cached_sqbk", it)
        }
        result.onFailure { Log.e("LSG_VM", "loadSqbk: FAILED - ${it.message}") }
    }
}
