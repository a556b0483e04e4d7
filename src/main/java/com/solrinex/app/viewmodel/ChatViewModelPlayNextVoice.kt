/*
 * Downloads a queued voice message on the IO dispatcher, decrypts it for the group and loads it
 * into a MediaPlayer through a temporary file, then prepares it asynchronously. Once the player is
 * prepared, it is stored in voiceMediaPlayer and started. Completion and player errors both reset
 * the shared voice fields, advance voiceQueueIndex and call playNextVoice to continue.
 */
package com.solrinex.app.viewmodel

import com.solrinex.app.model.ChatMessage
import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.util.ChatCrypto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatViewModel.playNextVoiceFile(groupId: Int, token: String, fileId: String, msg: ChatMessage) {
    // Plays one queued voice message. When it ends (or fails) it is marked played and the
    // auto-play chain moves on to the next queue entry.
    try {
        val bytes = withContext(Dispatchers.IO) { ChatApiClient.downloadFile(token, fileId) }
        val decrypted = ChatCrypto.decryptBytes(bytes, groupId)
        // A failed decryption stops playback without marking the message or advancing the queue.
        if (decrypted == null) {
            stopVoicePlayback()
            return
        }
        val tmp = java.io.File.createTempFile("vplay_", ".m4a")
        val player = android.media.MediaPlayer()
        try {
            tmp.writeBytes(decrypted)
            player.setDataSource(tmp.absolutePath)
        } finally {
            tmp.delete()
        }
        player.setOnPreparedListener { mp ->
            voiceMediaPlayer = mp
            mp.setOnCompletionListener {
                // Mark played with the full duration
                markVoicePlayed(msg.id, mp.duration, mp.duration)
                mp.release(); voiceMediaPlayer = null
                voicePlayingId = null; voiceCurrentMsgId = null; voicePaused = false
                voicePausePosition = 0
                // Each finished entry advances the index by one, for example 2 to 3, before the
                // next entry is requested.
                voiceQueueIndex = voiceQueueIndex + 1
                // Continue auto-play chain
                playNextVoice(token, groupId)
            }
            mp.start()
        }
        player.setOnErrorListener { mp, _, _ ->
            markVoicePlayed(msg.id, 0, 0)
            mp.release(); voiceMediaPlayer = null
            voicePlayingId = null; voiceCurrentMsgId = null; voicePaused = false
            voicePausePosition = 0
            voiceQueueIndex = voiceQueueIndex + 1
            playNextVoice(token, groupId)
            // Returning true marks the error as handled, so MediaPlayer does not also invoke the
            // completion listener.
            true
        }
        player.prepareAsync()
    } catch (e: Exception) {
        stopVoicePlayback()
    }
}
