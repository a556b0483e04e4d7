/*
 * Holds the draw bar's sizing mode and manual scale as app-wide StateFlows, loaded from
 * SharedPreferences by init and written through by the two setters. Before init runs, readers see
 * "auto" and 1.0. Each setter updates its flow at once and saves with apply, so the write to disk
 * happens in the background.
 */
package com.solrinex.app.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 开奖控制栏尺寸管理器
 *
 * 支持两种模式：
 *   - "auto"  自动
 *   - "manual" 手动调节：用户通过滑块控制整体大小
 */
object DrawBarSizeManager {

    private const val PREFS_NAME = "lottery_draw_bar_size"
    private const val KEY_MODE = "mode"
    private const val KEY_MANUAL_SCALE = "manual_scale"

    private val _mode = MutableStateFlow("auto")
    /** 当前模式: "auto" | "manual" */
    val mode: StateFlow<String> = _mode

    private val _manualScale = MutableStateFlow(1f)
    /** 手动模式下的整体缩放比例（1.0~2.5） */
    val manualScale: StateFlow<Float> = _manualScale

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // getString is declared nullable, hence the extra fallback to "auto".
        _mode.value = prefs.getString(KEY_MODE, "auto") ?: "auto"
        _manualScale.value = prefs.getFloat(KEY_MANUAL_SCALE, 1f)
    }

    /**
     * The mode is stored as given; nothing here limits it to "auto" or "manual".
     */
    fun setMode(mode: String, context: Context) {
        _mode.value = mode
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putString(KEY_MODE, mode).apply()
    }

    fun setManualScale(scale: Float, context: Context) {
        // Out-of-range input is clamped before both the flow and storage see it, e.g. 3.0 becomes
        // 2.5 and 0.5 becomes 1.0.
        val clamped = scale.coerceIn(1f, 2.5f)
        _manualScale.value = clamped
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putFloat(KEY_MANUAL_SCALE, clamped).apply()
    }
}
