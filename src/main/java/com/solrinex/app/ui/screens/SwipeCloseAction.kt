/*
 * Snaps the row back to offset zero, then reports through onOpenChange that it is closed.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** 收起左滑区；[offsetX] 由行 scope 捕获。 */
internal class SwipeCloseAction(
    private val offsetX: MutableState<Float>,
    private val onOpenChange: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        offsetX.value = 0f
        onOpenChange(false)
    }
}
