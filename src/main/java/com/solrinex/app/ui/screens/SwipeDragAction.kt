/*
 * Drag handler that moves the row's horizontal offset by each drag delta, kept between the
 * negative delete width and zero.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputChange

/** 拖拽时更新偏移量，限制在 [-deleteWidthPx, 0]；[offsetX]、[deleteWidthPx] 由行 scope 捕获。 */
internal class SwipeDragAction(
    private val offsetX: MutableState<Float>,
    private val deleteWidthPx: Float
) : (PointerInputChange, Float) -> Unit {
    override fun invoke(change: PointerInputChange, dragAmount: Float) {
        // Marks the change as consumed, so other pointer handlers can see it was handled.
        change.consume()
        // With width 200 and offset -150, a drag of -80 gives -230, which is clamped to -200.
        offsetX.value = (offsetX.value + dragAmount).coerceIn(-deleteWidthPx, 0f)
    }
}
