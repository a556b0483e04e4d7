/*
 * Snaps the swipe offset fully open or closed and reports the choice.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SwipeSettleOpen(
    private val offsetX: MutableState<Float>,
    private val deleteWidthPx: Float,
    private val onOpenChange: (Boolean) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        // Opens only past halfway: with width 200, -101 opens but -100 closes.
        val shouldOpen = offsetX.value < -deleteWidthPx / 2
        offsetX.value = if (shouldOpen) -deleteWidthPx else 0f
        onOpenChange(shouldOpen)
    }
}
