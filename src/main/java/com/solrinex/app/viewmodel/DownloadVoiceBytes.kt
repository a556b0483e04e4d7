/*
 * Downloads voice bytes through the API client, from a file id or from a message.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient

//对应 playNextVoice 里的语音下载
internal suspend fun downloadVoiceBytes(token: String, fileId: String): ByteArray =
        ChatApiClient.downloadFile(token, fileId)

internal suspend fun downloadVoiceBytes(token: String, msg: ChatMessage): ByteArray {
    // A null fileId is still requested, as an empty string.
    val fileId = msg.fileId ?: ""
    return ChatApiClient.downloadFile(token, fileId)
}
