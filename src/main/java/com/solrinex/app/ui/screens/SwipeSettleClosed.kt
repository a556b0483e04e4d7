/*
 * Snaps the swipe offset back to zero and reports the row as closed through onOpenChange.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SwipeSettleClosed(
    private val offsetX: MutableState<Float>,
    private val onOpenChange: (Boolean) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        offsetX.value = 0f
        onOpenChange(false)
    }
}
