package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient

//对应 playNextVoice 里的语音下载
internal suspend fun downloadVoiceBytes(token: String, fileId: String): ByteArray =
        ChatApiClient.downloadFile(token, fileId)
