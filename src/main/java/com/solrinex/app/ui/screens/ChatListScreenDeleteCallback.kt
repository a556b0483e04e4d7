/*
 * Receives a delete result flag and discards it.
 */
package com.solrinex.app.ui.screens

internal object ChatListScreenDeleteCallback : (Boolean) -> Unit {
    override fun invoke(bool: Boolean) {
        // 删除结果通知（暂不处理）
    }
}
