/*
 * Stores two notification switches, one for chat messages and one for system notices, in their own
 * preferences file, and exposes each as a StateFlow. init loads both, with true as the default,
 * and each setter writes its preference with apply before updating the flow. The no-argument
 * getters read the flows, while isChatMsgEnabled(context) reads the stored preference directly.
 */
package com.solrinex.app.ui.theme

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object ChatNotifyManager {
    private const val PREFS_NAME = "lottery_chat_notify_settings"
    private const val KEY_CHAT_MSG = "chat_message_notify_enabled"
    private const val KEY_SYSTEM_NOTIFY = "system_notify_enabled"

    /**
     * Holds true until init loads the stored value, whatever is on disk.
     */
    private val _chatMsgEnabled = MutableStateFlow(true)
    val chatMsgEnabled: StateFlow<Boolean> = _chatMsgEnabled

    private val _systemNotifyEnabled = MutableStateFlow(true)
    val systemNotifyEnabled: StateFlow<Boolean> = _systemNotifyEnabled

    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        _chatMsgEnabled.value = prefs.getBoolean(KEY_CHAT_MSG, true)
        _systemNotifyEnabled.value = prefs.getBoolean(KEY_SYSTEM_NOTIFY, true)
    }

    fun setChatMsgEnabled(enabled: Boolean, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_CHAT_MSG, enabled).apply()
        _chatMsgEnabled.value = enabled
    }

    fun setSystemNotifyEnabled(enabled: Boolean, context: Context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_SYSTEM_NOTIFY, enabled).apply()
        _systemNotifyEnabled.value = enabled
    }

    fun isChatMsgEnabled(): Boolean = _chatMsgEnabled.value
    fun isSystemNotifyEnabled(): Boolean = _systemNotifyEnabled.value

    /**
     * Before init, the flow reports true regardless of what is stored. This overload returns the
     * stored value, or true when none exists.
     */
    fun isChatMsgEnabled(context: Context): Boolean {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_CHAT_MSG, true)
    }
}
