/*
 * Keeps alert on/off switches in one private SharedPreferences file and mirrors each in a
 * StateFlow so the UI can observe changes. init loads the stored values, and every switch defaults
 * to true when nothing is stored. Each setter writes its preference with apply and then updates
 * the matching flow, while the is... getters read the flows' current values. The per-module
 * switches are stored under the prefixed module key, and they exist as flows only after init has
 * run.
 */
package com.solrinex.app.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object AlertSettingsManager {
    private const val PREFS_NAME = "lottery_alert_settings"
    private const val KEY_PUSH_ENABLED = "push_enabled"
    private const val KEY_PREFIX_MODULE = "alert_"

    /**
     * Ordered pairs of module key and display label. init creates one flow per entry, and
     * labelToKey compares only against the second element.
     */
    val ALERT_MODULES = listOf(
        "liuxiao" to "老黄历六肖",
        "pingte" to "老黄历平特一肖",
        "szpt" to "老黄历四字平特",
        "sqbk" to "老黄历三期必开",
        "laohuangli" to "老黄历24码",
        "ss_pingte" to "神算子平特一肖",
        "ss_sqbk" to "神算子计划四肖",
        "ss_24m" to "神算子24码",
        "jqs_sqpt" to "金钱树三期平特",
        "unified_stats" to "综合统计"
    )

    private const val KEY_DIALOG_ENABLED = "dialog_enabled"
    private const val KEY_EMAIL_ALERT = "email_alert_enabled"
    private val _pushEnabled = MutableStateFlow(true)
    val pushEnabled: StateFlow<Boolean> = _pushEnabled
    private val _dialogEnabled = MutableStateFlow(true)
    val dialogEnabled: StateFlow<Boolean> = _dialogEnabled
    /**
     * This map is filled only by init. Before init it is empty, so setModuleAlertEnabled changes
     * only the stored preference and isModuleAlertEnabled returns true.
     */
    private val _moduleEnabled = mutableMapOf<String, MutableStateFlow<Boolean>>()
    val moduleEnabled: Map<String, StateFlow<Boolean>> get() = _moduleEnabled
    private val _emailAlertEnabled = MutableStateFlow(true)
    val emailAlertEnabled: StateFlow<Boolean> = _emailAlertEnabled

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _pushEnabled.value = prefs.getBoolean(KEY_PUSH_ENABLED, true)
        _dialogEnabled.value = prefs.getBoolean(KEY_DIALOG_ENABLED, true)
        _emailAlertEnabled.value = prefs.getBoolean(KEY_EMAIL_ALERT, true)
        ALERT_MODULES.forEach { (key, _) ->
            val v = prefs.getBoolean("$KEY_PREFIX_MODULE$key", true)
            // Calling init again puts a new flow instance in the map, so collectors of an earlier
            // moduleEnabled flow stop seeing updates.
            _moduleEnabled[key] = MutableStateFlow(v)
        }
    }

    fun labelToKey(label: String): String? {
        val cleanLabel = label.replace("^[^\\u4e00-\\u9fa5a-zA-Z]+".toRegex(), "")
        return ALERT_MODULES.find { (_, l) ->
            l.replace("^[^\\u4e00-\\u9fa5a-zA-Z]+".toRegex(), "") == cleanLabel
        }?.first
    }

    fun setPushEnabled(enabled: Boolean, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply()
        _pushEnabled.value = enabled
    }

    fun setDialogEnabled(enabled: Boolean, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_DIALOG_ENABLED, enabled).apply()
        _dialogEnabled.value = enabled
    }

    /**
     * A key not in ALERT_MODULES is still written to preferences, but it has no flow to update.
     */
    fun setModuleAlertEnabled(key: String, enabled: Boolean, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean("$KEY_PREFIX_MODULE$key", enabled).apply()
        _moduleEnabled[key]?.value = enabled
    }

    fun setEmailAlertEnabled(enabled: Boolean, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_EMAIL_ALERT, enabled).apply()
        _emailAlertEnabled.value = enabled
    }

    fun isEmailAlertEnabled(): Boolean = _emailAlertEnabled.value
    fun isPushEnabled(): Boolean = _pushEnabled.value
    fun isDialogEnabled(): Boolean = _dialogEnabled.value
    /**
     * An unknown key, or any key before init, reads as enabled.
     */
    fun isModuleAlertEnabled(key: String): Boolean = _moduleEnabled[key]?.value ?: true
}
