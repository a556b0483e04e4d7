/*
 * Callback for a decoded camera bitmap: it stores the bitmap and its source uri as the pending
 * image and resets the original flag to false.
 */
package com.solrinex.app.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ChatInputBarCameraResult(
    private val uri: Uri,
    private val pendingImageBitmap: MutableState<Bitmap?>,
    private val pendingImageUri: MutableState<Uri?>,
    private val pendingImageOriginal: MutableState<Boolean>
) : (Bitmap) -> Unit {
    override fun invoke(bmp: Bitmap) {
        pendingImageBitmap.value = bmp
        pendingImageUri.value = uri
        pendingImageOriginal.value = false
    }
}
