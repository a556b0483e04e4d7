/*
 * Performs the same reset as PreviewResetAction, but only when the preview is at or near base
 * scale.
 */
package com.solrinex.app.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class PreviewResetIfSmallAction(
    private val previewScaleDelegate: MutableState<Float>,
    private val previewImageDelegate: MutableState<Bitmap?>,
    private val previewOffsetDelegate: MutableState<Offset>
) : () -> Unit {
    override fun invoke() {
        // Only close the preview when it is not zoomed in
        if (previewScaleDelegate.value <= 1.01f) {
            previewImageDelegate.value = null; previewScaleDelegate.value = 1f; previewOffsetDelegate.value =
                Offset.Zero
        }
    }
}
