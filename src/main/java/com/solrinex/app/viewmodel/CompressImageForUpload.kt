package com.solrinex.app.viewmodel

/** 压缩图片（后台线程） */
internal fun ChatViewModel.compressImageForUpload(bytes: ByteArray): ByteArray =
    compressImageBytes(bytes)
