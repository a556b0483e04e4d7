/*
 * Suspending download of a message's file bytes via ChatApiClient, naming the file by fileId or,
 * when that is null, by content.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient

private class DownloadMessageFile(
    private val token: String,
    private val msg: ChatMessage
) {
    suspend fun download(): ByteArray = ChatApiClient.downloadFile(token, msg.fileId ?: msg.content)
}
