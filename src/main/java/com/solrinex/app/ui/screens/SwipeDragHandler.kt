/*
 * Adds each drag delta to the shared offset and consumes the pointer change.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

import kotlin.ranges.coerceIn

internal class SwipeDragHandler(
    private val offsetX: MutableState<Float>,
    private val deleteWidthPx: Float,
) : (PointerInputChange, Float) -> Unit {
    override operator fun invoke(change: PointerInputChange, drag: Float) {
        change.consume()
        // Example: width 200, offset -150 and drag -80 give -200, and offsets never rise above 0.
        offsetX.value = (offsetX.value + drag).coerceIn(-deleteWidthPx, 0f)
    }
}
