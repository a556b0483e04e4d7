package com.solrinex.app.viewmodel

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient

/**
 * Returns the downloaded bytes as stored; resumeVoice decrypts them before playback.
 */
internal suspend fun downloadVoiceBytes(token: String, msg: ChatMessage): ByteArray {
    val fileId = msg.fileId ?: ""
    return ChatApiClient.downloadFile(token, fileId)
}
