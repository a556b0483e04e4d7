/*
 * Exposes the running Application as a static instance, then creates the alert notification
 * channel and initializes four settings managers with this context.
 */
package com.solrinex.app

import android.app.Application
import com.solrinex.app.util.AlertNotifier

class LotteryApp : Application() {

    companion object {
        /**
         * Assigned only in onCreate, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: LotteryApp
            private set
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        AlertNotifier.createChannel(this)
        // 初始化各设置管理器
        com.solrinex.app.ui.theme.ModuleVisibilityManager.init(this)
        com.solrinex.app.ui.theme.AlertSettingsManager.init(this)
        com.solrinex.app.ui.theme.TestModeManager.init(this)
        com.solrinex.app.ui.theme.ChatNotifyManager.init(this)
    }
}
