/*
 * Stores objects as Gson JSON under caller-chosen keys in a separate private SharedPreferences
 * file, with one timestamp shared by every entry. Each saveModule refreshes that timestamp, so
 * saving any one module makes all stored modules count as fresh for another hour. Each loader
 * checks isExpired first, then parses the string as ModuleData, LaohuangliData or StatsData; a
 * missing, stale or unparseable entry gives null. init must run before any call.
 */
package com.solrinex.app.cache

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.solrinex.app.model.LaohuangliData
import com.solrinex.app.model.ModuleData
import com.solrinex.app.model.StatsData

/**
 * 模块数据本地缓存
 * 所有模块共用一个时间戳判断过期
 */
object ModuleCache {

    private const val PREF_NAME = "lottery_module_cache"
    private const val KEY_TIMESTAMP = "cache_timestamp"
    private const val MAX_CACHE_AGE_MS = 60 * 60 * 1000L  // 1 小时过期

    private val gson = Gson()
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    private fun isExpired(): Boolean {
        val p = prefs ?: return true
        val ts = p.getLong(KEY_TIMESTAMP, 0L)
        // With no timestamp stored, ts is 0 and the age equals the current time, so the cache
        // counts as expired.
        return System.currentTimeMillis() - ts > MAX_CACHE_AGE_MS
    }

    /** 保存模块数据 */
    fun saveModule(key: String, data: Any?) {
        val p = prefs ?: return
        // Null data is skipped, so neither the entry nor the shared timestamp changes.
        if (data == null) return
        try {
            p.edit().putString(key, gson.toJson(data)).apply()
            p.edit().putLong(KEY_TIMESTAMP, System.currentTimeMillis()).apply()
        } catch (_: Exception) {}
    }

    /** 读取模块数据，读不到、过期或解析失败返回 null */
    fun loadModuleData(key: String): ModuleData? {
        val p = prefs ?: return null
        if (isExpired()) return null
        val json = p.getString(key, null) ?: return null
        return try { gson.fromJson(json, ModuleData::class.java) } catch (_: Exception) { null }
    }

    fun loadLaohuangliData(key: String): LaohuangliData? {
        val p = prefs ?: return null
        if (isExpired()) return null
        val json = p.getString(key, null) ?: return null
        return try { gson.fromJson(json, LaohuangliData::class.java) } catch (_: Exception) { null }
    }

    fun loadStatsData(): StatsData? {
        val p = prefs ?: return null
        if (isExpired()) return null
        // Stats are always read under KEY_STATS, which equals KEY_ST, so callers must save them
        // under that key.
        val json = p.getString(KEY_STATS, null) ?: return null
        return try { gson.fromJson(json, StatsData::class.java) } catch (_: Exception) { null }
    }

    // 各模块缓存 key
    const val KEY_J6 = "cached_jqs6"
    const val KEY_J7 = "cached_jqs7"
    const val KEY_JS = "cached_jqs_sqpt"
    const val KEY_LX = "cached_liuxiao"
    const val KEY_PT = "cached_pingte"
    const val KEY_SZ = "cached_szpt"
    const val KEY_SS24 = "cached_ss_24m"
    const val KEY_SSS = "cached_ss_sqbk"
    const val KEY_SSP = "cached_ss_pingte"
    const val KEY_LH = "cached_laohuangli"
    const val KEY_SQ = "cached_sqbk"
    const val KEY_ST = "cached_stats"
    // KEY_ST 的别名
    const val KEY_STATS = KEY_ST
}
