/*
 * Reads every byte behind a content URI, and throws when the resolver returns no stream.
 */
package com.solrinex.app.viewmodel

import android.content.Context
import android.net.Uri

internal suspend fun readUriBytes(context: Context, uri: Uri): ByteArray {
    return context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw Exception("无法读取文件")
}
