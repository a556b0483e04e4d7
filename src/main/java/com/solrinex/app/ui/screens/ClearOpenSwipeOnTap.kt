/*
 * Tap handler that sets the shared open-swipe id to null.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** 点击时清空 [openSwipeId]；[openSwipeId] 由页面 scope 捕获。 */
internal class ClearOpenSwipeOnTap(
    private val openSwipeId: MutableState<Long?>
) : (Offset) -> Unit {
    /**
     * The offset is unused, so a tap anywhere has the same effect.
     */
    override fun invoke(offset: Offset) {
        openSwipeId.value = null
    }
}
