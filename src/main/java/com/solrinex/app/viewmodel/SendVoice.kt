/*
 * Encrypts the audio for the group, uploads it as a voice file with its duration, then sends the
 * returned file id through wsManager.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.util.ChatCrypto

/** 上传语音并发送 */
internal suspend fun ChatViewModel.sendVoiceMessage(audio: ByteArray, gid: Int, token: String, duration: Int) {
    try {
        val encrypted = ChatCrypto.encryptBytes(audio, gid)
        val fileId = ChatApiClient.uploadFile(token, gid, "voice", encrypted, duration)
        // The file id fills both content fields; a null wsManager sends nothing after the upload.
        wsManager?.sendMessage(gid, "voice", fileId, fileId, duration, currentGroupPrivateMode)
    } catch (e: Exception) {
        setConnectionError("语音发送失败: ${e.message}")
    }
}
