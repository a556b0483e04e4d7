/*
 * Downloads a voice file on the IO dispatcher, decrypts it for the group and loads it into a new
 * MediaPlayer through a temporary file, then prepares it asynchronously. The prepared player is
 * passed to onPrepared. A null decryption, a player error or any thrown exception calls onError
 * instead.
 */
package com.solrinex.app.viewmodel

import android.media.MediaPlayer
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.util.ChatCrypto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Decrypt + play a voice file (no UI side effects besides calling callbacks). */
private suspend fun playVoiceFile(
  groupId: Int, onError: () -> Unit, token: String, fileId: String,
  onPrepared: (MediaPlayer) -> Unit,
) {
  try {
    val bytes = withContext(Dispatchers.IO) { ChatApiClient.downloadFile(token, fileId) }
    val decrypted = ChatCrypto.decryptBytes(bytes, groupId) ?: run { onError(); return }
    val tmp = java.io.File.createTempFile("vplay_", ".m4a")
    try {
      tmp.writeBytes(decrypted)
      MediaPlayer().apply {
        setDataSource(tmp.absolutePath)
        setOnPreparedListener { onPrepared(this) }
        setOnErrorListener { _, _, _ -> onError(); true }
        prepareAsync()
      }
    } finally {
      tmp.delete()
    }
  } catch (e: Exception) { onError() }
}
