/*
 * Keeps one Boolean StateFlow per module key listed in MODULES. init loads these from
 * SharedPreferences and shows every module by default. setVisible saves a flag and pushes it into
 * that module's flow, while isVisible reads the current value. The flows exist only after init, so
 * the map is empty until it runs.
 */
package com.solrinex.app.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 模块显示/隐藏管理器
 * 每个模块可独立控制显示或隐藏，持久化到 SharedPreferences
 */
object ModuleVisibilityManager {

    private const val PREFS_NAME = "lottery_modules"
    private const val KEY_PREFIX = "show_"

    // 所有可控制的模块列表
    val MODULES = listOf(
        "liuxiao" to "老黄历六肖",
        "pingte" to "老黄历平特一肖",
        "szpt" to "老黄历四字平特",
        "sqbk" to "老黄历三期必开",
        "laohuangli" to "老黄历24码",
        "ss_pingte" to "神算子平特一肖",
        "ss_sqbk" to "神算子计划四肖",
        "ss_24m" to "神算子24码",
        "unified_stats" to "综合统计"
    )

    /**
     * Entries are created only by init; calling init again replaces each flow, so earlier
     * collectors keep observing the old instances.
     */
    private val _visibility = mutableMapOf<String, MutableStateFlow<Boolean>>()
    val visibility: Map<String, StateFlow<Boolean>> get() = _visibility

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        for ((key, _) in MODULES) {
            val visible = prefs.getBoolean(KEY_PREFIX + key, true) // 默认全部显示
            _visibility[key] = MutableStateFlow(visible)
        }
    }

    /**
     * The preference is written even for a key not in MODULES, but the flow update then does
     * nothing because no entry exists.
     */
    fun setVisible(key: String, visible: Boolean, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_PREFIX + key, visible).apply()
        _visibility[key]?.value = visible
    }

    fun isVisible(key: String): Boolean {
        // Unknown keys, and every key before init, report visible.
        return _visibility[key]?.value ?: true
    }
}
