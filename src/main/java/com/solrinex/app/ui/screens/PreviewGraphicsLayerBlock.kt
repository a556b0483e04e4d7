/*
 * A graphicsLayer block that applies the shared preview scale to both axes and the shared offset
 * as translation.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

private class PreviewGraphicsLayerBlock(
    private val previewScaleDelegate: MutableState<Float>,
    private val previewOffsetDelegate: MutableState<Offset>
) : (GraphicsLayerScope) -> Unit {
    override fun invoke(graphicsLayer: GraphicsLayerScope) {
        // Reading state inside the layer block means scale or offset changes redraw the layer
        // without recomposing; one value on both axes keeps the aspect ratio.
        graphicsLayer.scaleX = previewScaleDelegate.value
        graphicsLayer.scaleY = previewScaleDelegate.value
        graphicsLayer.translationX = previewOffsetDelegate.value.x
        graphicsLayer.translationY = previewOffsetDelegate.value.y
    }
}
