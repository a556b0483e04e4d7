/*
 * Stores a test-mode flag as a StateFlow backed by SharedPreferences. init loads it, defaulting to
 * false, and setEnabled saves it and then updates the flow. verifyCode is a separate check that
 * only returns a result and changes no state.
 */
package com.solrinex.app.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 测试模式管理器
 * 输入正确的验证码后可开启测试模式，状态持久化到 SharedPreferences
 */
object TestModeManager {

    private const val PREFS_NAME = "lottery_test_mode"
    private const val KEY_TEST_MODE = "test_mode_enabled"

    private val _enabled = MutableStateFlow(false)
    val enabled: StateFlow<Boolean> = _enabled

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _enabled.value = prefs.getBoolean(KEY_TEST_MODE, false)
    }

    fun setEnabled(enabled: Boolean, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_TEST_MODE, enabled).apply()
        _enabled.value = enabled
    }

    /**
     * This is an exact, case-sensitive match, so input with surrounding whitespace fails.
     */
    fun verifyCode(input: String): Boolean {
        return input == "6868"
    }
}
