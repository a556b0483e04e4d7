/*
 * Gesture callback that multiplies scale by each zoom step and adds each pan to the offset;
 * centroid and rotation are ignored.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class PreviewTransformCallback(
    private val previewScaleDelegate: MutableState<Float>,
    private val previewOffsetDelegate: MutableState<Offset>
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        // Clamped to 1..5: at scale 4 a zoom of 1.5 gives 6, stored as 5.
        previewScaleDelegate.value = (previewScaleDelegate.value * zoom).coerceIn(1f, 5f)
        previewOffsetDelegate.value = previewOffsetDelegate.value + pan
    }
}
