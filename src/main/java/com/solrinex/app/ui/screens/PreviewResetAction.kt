/*
 * Closes the image preview by nulling the bitmap and restores scale 1 and zero offset, so the next
 * preview starts unzoomed and uncentered by any old pan.
 */
package com.solrinex.app.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

private class PreviewResetAction(
    private val previewImageDelegate: MutableState<Bitmap?>,
    private val previewScaleDelegate: MutableState<Float>,
    private val previewOffsetDelegate: MutableState<Offset>
) : () -> Unit {
    override fun invoke() {
        previewImageDelegate.value = null; previewScaleDelegate.value = 1f; previewOffsetDelegate.value =
            Offset.Zero
    }
}
