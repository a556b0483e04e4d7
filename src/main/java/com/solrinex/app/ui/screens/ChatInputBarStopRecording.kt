package com.solrinex.app.ui.screens

import android.media.MediaRecorder
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ChatInputBarStopRecording(
    private val recorder: MediaRecorder,
    private val voiceFile: File?,
    private val viewModel: ChatViewModel,
    private val duration: Int,
    private val recordError: MutableState<String?>
) {
    suspend fun CoroutineScope.invoke() {
        try {
            recorder.stop()
            recorder.release()
            // Give the recorder time to finish writing the file
            try {
                Thread.sleep(300)
            } catch (_: InterruptedException) {
            }
        } catch (e: Exception) {
            // A failure in stop or release reports the error and returns, so nothing is sent and
            // the file is deleted.
            try {
                recorder.release()
            } catch (_: Exception) {
            }
            voiceFile?.delete()
            recordError.value = "录音失败: ${e.message}"
            return
        }
        val file = voiceFile
        // A missing or zero-length file is skipped silently and not deleted.
        if (file != null && file.exists() && file.length() > 0L) {
            val bytes = file.readBytes()
            viewModel.sendVoice(bytes, duration)
            file.delete()
        }
    }
}
