/*
 * Sets the shared open-swipe id to null, so no row is recorded as open.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** 清空已展开的左滑项。 */
internal class ClearOpenSwipeAction(
    private val openSwipeId: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        openSwipeId.value = null
    }
}
