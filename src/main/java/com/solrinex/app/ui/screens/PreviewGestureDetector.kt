/*
 * Runs Compose transform-gesture detection on a pointer scope and hands each gesture step to
 * PreviewTransformCallback, which writes the shared preview scale and offset.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

private class PreviewGestureDetector(
    private val previewScaleDelegate: MutableState<Float>,
    private val previewOffsetDelegate: MutableState<Offset>
) {
    /**
     * Suspends until the pointer input coroutine is cancelled, so it belongs inside a pointerInput
     * block.
     */
    suspend fun detect(scope: PointerInputScope) {
        scope.detectTransformGestures(
            onGesture = PreviewTransformCallback(
                previewScaleDelegate,
                previewOffsetDelegate
            )
        )
    }
}
