/*
 * Callback for a picked image's bitmap: it stores the bitmap and its uri as the pending image, and
 * each new pick starts with the original flag off.
 */
package com.solrinex.app.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ChatInputBarImagePickResult(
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
