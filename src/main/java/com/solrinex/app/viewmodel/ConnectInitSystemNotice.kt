package com.solrinex.app.viewmodel

/**
 * 添加系统通知
 */
internal fun ChatViewModel.connectInitSystemNotice(notice: String) {
    // Passes the notice through unchanged, the same path as text notices.
    addSystemNotice(notice)
}
