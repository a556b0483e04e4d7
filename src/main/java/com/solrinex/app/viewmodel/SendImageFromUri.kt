/*
 * Reads the image off the main thread, then sends it unchanged or compresses it first, enforcing a
 * 5 MB cap; failures surface through setConnectionError instead of propagating.
 */
package com.solrinex.app.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 发送图片（原图不超过 5MB 时直接发送，否则压缩后再发，限制 5MB） */
fun ChatViewModel.sendImageFromUri(context: Context, uri: Uri, original: Boolean) {
    viewModelScope.launch {
        try {
            val bytes = withContext(Dispatchers.IO) {
                readImageBytes(context, uri)
            }
            // The original is sent only when requested and at most 5,242,880 bytes; a 6 MB
            // original falls through to compression.
            if (original && bytes.size <= 5 * 1024 * 1024) {
                sendImage(bytes)
                return@launch
            }
            val compressed = withContext(Dispatchers.IO) {
                compressImageForUpload(bytes)
            }
            if (compressed.size > 5 * 1024 * 1024) {
                setConnectionError("图片超过5MB限制")
                return@launch
            }
            sendImage(compressed)
        } catch (e: Exception) {
            setConnectionError("图片发送失败: ${e.message}")
        }
    }
}
