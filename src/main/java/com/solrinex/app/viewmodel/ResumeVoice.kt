/*
 * Resumes a voice message by downloading its encrypted bytes on the IO dispatcher, decrypting them
 * for the group, writing them to a temp file and playing that file with MediaPlayer. Once
 * prepared, playback starts from voicePausePosition. On completion or error, the player is
 * released, the playing state is cleared and voiceQueueIndex advances so that playNextVoice
 * continues the queue.
 */
package com.solrinex.app.viewmodel

import android.media.MediaPlayer
import com.solrinex.app.model.ChatMessage
import com.solrinex.app.util.ChatCrypto
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ChatViewModel.resumeVoice(groupId: Int, token: String, msg: ChatMessage) {
    try {
        val enc = withContext(Dispatchers.IO) { downloadVoiceBytes(token, msg) }
        val plain = ChatCrypto.decryptBytes(enc, groupId)
        // When decryption fails, playback stops instead of moving on to the next queued message.
        if (plain == null) {
            stopVoicePlayback()
            return
        }
        val tmpFile = File.createTempFile("vplay_", ".m4a")
        tmpFile.writeBytes(plain)
        val player = MediaPlayer()
        player.setDataSource(tmpFile.absolutePath)
        player.setOnPreparedListener { mp ->
            voiceMediaPlayer = mp
            mp.setOnCompletionListener {
                markVoicePlayed(msg.id, mp.duration, mp.duration)
                mp.release()
                voiceMediaPlayer = null
                setVoicePlayingId(null)
                setVoicePaused(false)
                voicePausePosition = 0
                voiceQueueIndex += 1
                playNextVoice(token, groupId)
            }
            // The saved position is used once and then reset to zero, so a later prepare starts
            // from the beginning. Seek errors are ignored and playback still starts.
            try { if (voicePausePosition > 0) { mp.seekTo(voicePausePosition); voicePausePosition = 0 } } catch (e: Exception) {}
            mp.start()
        }
        player.setOnErrorListener { mp, _, _ ->
            markVoicePlayed(msg.id, 0, 0)
            mp.release()
            voiceMediaPlayer = null
            setVoicePlayingId(null)
            setVoicePaused(false)
            voicePausePosition = 0
            voiceQueueIndex += 1
            playNextVoice(token, groupId)
            true
        }
        player.prepareAsync()
    } catch (e: Exception) {
        stopVoicePlayback()
    }
}
