package com.solrinex.app.viewmodel

/**
 * 添加系统通知
 */
internal fun ChatViewModel.connectInitTextNotice(text: String) {
    // Text uses the same system-notice path as connectInitSystemNotice.
    addSystemNotice(text)
}
