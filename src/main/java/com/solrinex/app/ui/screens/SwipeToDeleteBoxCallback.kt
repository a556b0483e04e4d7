/*
 * A single shared instance, usable as any Boolean-to-Unit listener.
 */
package com.solrinex.app.ui.screens

/**
 * 默认的打开状态回调：不做任何处理。
 */
internal object SwipeToDeleteBoxCallback : (Boolean) -> Unit {
    override fun invoke(bool: Boolean) {
    }
}
