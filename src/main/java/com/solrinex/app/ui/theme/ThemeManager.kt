/*
 * Holds the process-wide theme mode as a StateFlow and persists it in private SharedPreferences.
 * Until init runs, readers see "system". setThemeMode updates the flow immediately and writes
 * asynchronously through apply.
 */
package com.solrinex.app.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 主题管理器，单例模式，管理全局主题状态
 * 支持：跟随系统、浅色、深色 三种模式
 */
object ThemeManager {

    private val _themeMode = MutableStateFlow("system") // "system" | "light" | "dark"
    val themeMode: StateFlow<String> = _themeMode

    /**
     * 初始化主题管理器，从 SharedPreferences 读取持久化的主题模式
     */
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val saved = prefs.getString(KEY_THEME_MODE, "system") ?: "system"
        _themeMode.value = saved
    }

    /**
     * 设置主题模式并持久化到 SharedPreferences
     */
    fun setThemeMode(mode: String, context: Context) {
        // Any string is accepted and stored; isInDarkTheme treats values other than "light" and
        // "dark" like "system".
        _themeMode.value = mode
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_THEME_MODE, mode)
            .apply()
    }

    private const val PREFS_NAME = "lottery_theme"
    private const val KEY_THEME_MODE = "theme_mode"
}
