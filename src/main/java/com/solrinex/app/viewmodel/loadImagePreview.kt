/*
 * Decodes a downsampled preview off the main thread and passes it to onLoaded.
 */
package com.solrinex.app.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ChatViewModel.loadImagePreview(onLoaded: (android.graphics.Bitmap) -> Unit, context: android.content.Context, uri: android.net.Uri) {
    try {
        val bmp =
            withContext(Dispatchers.IO) { decodePreviewBitmap(context, uri) } ?: return
        onLoaded(bmp)
    } catch (_: Exception) {
        setConnectionError("图片预览失败")
    }
}
