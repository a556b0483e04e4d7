package com.solrinex.app.viewmodel

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.util.ChatCrypto

/**
 * Forwards a message to another group. Re-encrypts the payload with the target
 * group's key before sending:
 *  - text: decrypt with source key -> encrypt with target key -> send over WebSocket;
 *  - image: download -> decrypt with source key -> re-encrypt
 *    with target key -> re-upload -> send the new file id.
 * Reports a user-visible error on failure.
 */
internal suspend fun ChatViewModel.forwardMessageCoroutine(
    msg: ChatMessage,
    targetGroupId: Int,
    onDone: (Boolean) -> Unit,
    t: String,
) {
    try {
        // Types other than text and image are not forwarded and report false.
        when (msg.type) {
            "text" -> {
                // Content is encrypted with the source group's key, so it is decrypted before
                // being encrypted for the target.
                val plain = ChatCrypto.decrypt(msg.content, msg.groupId)
                    ?: throw Exception("解密失败")
                val cipher = ChatCrypto.encrypt(plain, targetGroupId)
                // onDone(true) runs even when wsManager is null and nothing is sent.
                wsManager?.sendMessage(targetGroupId, "text", cipher); onDone(true)
            }
            "image" -> {
                // fileId is preferred. Otherwise content holds the id, and empty content counts as
                // missing.
                val fileId = msg.fileId ?: msg.content.takeIf { it.isNotEmpty() } ?: throw Exception("图片文件缺失")
                val encSrcBytes = ChatApiClient.downloadFile(t, fileId)
                val plain = ChatCrypto.decryptBytes(encSrcBytes, msg.groupId)
                    ?: throw Exception("图片解密失败")
                val encTarget = ChatCrypto.encryptBytes(plain, targetGroupId)
                val newFileId = ChatApiClient.uploadFile(t, targetGroupId, "image", encTarget)
                wsManager?.sendMessage(targetGroupId, "image", newFileId, newFileId); onDone(true)
            }
            else -> onDone(false)
        }
    } catch (e: Exception) { connectionError = "转发失败: ${e.message}"; onDone(false) }
}
