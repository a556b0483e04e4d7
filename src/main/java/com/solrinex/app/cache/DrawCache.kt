/*
 * Persists a list of Draw objects as Gson JSON in a private SharedPreferences file, stamped with
 * the save time and a cache version. init must run first; until then save does nothing and load
 * returns null. load returns the list only when the stored version matches CACHE_VERSION and the
 * entry is at most thirty minutes old, and hasValidCache simply checks load for non-null.
 */
package com.solrinex.app.cache

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.solrinex.app.model.Draw

/**
 * 本地开奖数据缓存
 * 用 SharedPreferences 持久化
 */
object DrawCache {

    private const val PREF_NAME = "lottery_cache"
    private const val KEY_DRAWS = "cached_draws"
    private const val KEY_TIMESTAMP = "cache_timestamp"
    private const val KEY_VERSION = "cache_version"
    private const val CACHE_VERSION = 1  // 版本号，用于缓存失效
    private const val MAX_CACHE_AGE_MS = 30 * 60 * 1000L  // 30 分钟过期

    private val gson = Gson()
    private var prefs: SharedPreferences? = null

    /** 初始化 */
    fun init(context: Context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    /** 保存开奖列表到本地 */
    fun save(draws: List<Draw>) {
        val p = prefs ?: return
        try {
            val json = gson.toJson(draws)
            // All three keys go in one editor, so the list, its timestamp and its version are
            // applied together.
            p.edit()
                .putString(KEY_DRAWS, json)
                .putLong(KEY_TIMESTAMP, System.currentTimeMillis())
                .putInt(KEY_VERSION, CACHE_VERSION)
                .apply()
        } catch (_: Exception) {}
    }

    /** 从本地读取缓存，读不到或过期返回 null */
    fun load(): List<Draw>? {
        val p = prefs ?: return null
        return try {
            val version = p.getInt(KEY_VERSION, 0)
            if (version != CACHE_VERSION) return null

            val ts = p.getLong(KEY_TIMESTAMP, 0L)
            // For example, data saved at t and read at t + 1,800,001 ms is past the limit and
            // gives null; a missing timestamp reads as 0, so it counts as expired.
            if (System.currentTimeMillis() - ts > MAX_CACHE_AGE_MS) return null

            val json = p.getString(KEY_DRAWS, null) ?: return null
            val type = object : TypeToken<List<Draw>>() {}.type
            gson.fromJson<List<Draw>>(json, type)
        } catch (_: Exception) {
            null
        }
    }

    /** 判断当前缓存是否有效 */
    fun hasValidCache(): Boolean = load() != null
}
