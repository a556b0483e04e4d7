/*
 * When invoked, snaps the offset fully open or fully closed and reports which state it chose.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** 按偏移量吸附展开/收起并通知；[offsetX] 与 [deleteWidthPx] 由行 scope 捕获。 */
internal class SwipeOpenOrCloseAction(
    private val offsetX: MutableState<Float>,
    private val deleteWidthPx: Float,
    private val onOpenChange: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        val x = offsetX.value
        // The row opens only past half the width. With width 200, -120 snaps to -200 and -100
        // snaps to 0.
        val shouldOpen = x < -deleteWidthPx / 2f
        offsetX.value = if (shouldOpen) -deleteWidthPx else 0f
        onOpenChange(shouldOpen)
    }
}
