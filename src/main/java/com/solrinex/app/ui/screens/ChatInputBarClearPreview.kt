/*
 * Discards the pending image by nulling both the bitmap and the uri; the original flag is left as
 * it is.
 */
package com.solrinex.app.ui.screens

import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState

internal class ChatInputBarClearPreview(
    private val pendingImageBitmap: MutableState<Bitmap?>,
    private val pendingImageUri: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        pendingImageBitmap.value = null
        pendingImageUri.value = null
    }
}
