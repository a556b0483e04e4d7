package com.solrinex.app.viewmodel

import android.content.Context
import android.net.Uri

/** 从 URI 读取图片字节 */
internal fun readImageBytes(context: Context, uri: Uri): ByteArray =
    context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: throw Exception("无法读取图片")
