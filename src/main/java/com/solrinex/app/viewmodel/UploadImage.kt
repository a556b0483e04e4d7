/*
 * Encrypts the image for the group, uploads it as an image file, and sends the returned file id
 * through wsManager with the current private-mode flag.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.util.ChatCrypto

/** 上传图片并发送 */
internal suspend fun ChatViewModel.uploadImage(bytes: ByteArray, gid: Int, token: String) {
    try {
        val encrypted = ChatCrypto.encryptBytes(bytes, gid)
        val fileId = ChatApiClient.uploadFile(token, gid, "image", encrypted)
        wsManager?.sendMessage(gid, "image", fileId, fileId, isPrivate = currentGroupPrivateMode)
    } catch (e: Exception) {
        setConnectionError("图片发送失败: ${e.message}")
    }
}
