/*
 * Drives press-and-hold voice recording from pointer input. The first press sets the recording
 * state and starts recording. Each later pointer event is then checked for an upward slide, which
 * flags cancellation. On release, the recording is either cancelled or stopped and handed to the
 * view model by stopRecording. If the event loop ends without a release, any recording still
 * active is cancelled. All MutableState holders are shared with the caller that owns them, so the
 * UI sees every change.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.media.MediaRecorder
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.changedToUp
import com.solrinex.app.viewmodel.ChatViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal class ChatInputBarPressGesture(
    private val recording: MutableState<Boolean>,
    private val canceling: MutableState<Boolean>,
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>,
    private val recorder: MutableState<MediaRecorder?>,
    private val recordFile: MutableState<File?>,
    private val recordStart: MutableState<Long>,
    private val recordError: MutableState<String?>,
    private val scope: CoroutineScope,
    private val viewModel: ChatViewModel
) {
    /**
     * Runs as an extension on AwaitPointerEventScope so it can be called inside a pointerInput
     * block; each call handles exactly one gesture.
     */
    suspend fun AwaitPointerEventScope.invoke() {
        val down = awaitFirstDown()
        // The state flips before startRecording runs, and startRecording receives the same
        // recording holder.
        recording.value = true
        canceling.value = false
        startRecording(
            context = context,
            permissionLauncher = permissionLauncher,
            recorder = recorder,
            recordFile = recordFile,
            recordStart = recordStart,
            recording = recording,
            recordError = recordError
        )
        var cancelled = false
        while (true) {
            val event = awaitPointerEvent()
            // An event with no changes ends the loop and falls through to the cleanup below.
            val change = event.changes.firstOrNull() ?: break
            // Sliding up more than 120px marks the recording for cancellation
            val dy = down.position.y - change.position.y
            // Example: a press at y=800 with the finger now at y=650 gives dy=150, which is above
            // 120, so the gesture is cancelling; at y=700, dy is 100 and canceling is cleared.
            if (dy > 120f) {
                // The state is written only when it changes, which avoids redundant state writes.
                if (!canceling.value) canceling.value = true
                cancelled = true
            } else {
                if (canceling.value) canceling.value = false
            }
            // On release, cancelled decides between discarding and sending, and then the loop
            // ends.
            if (change.changedToUp()) {
                if (cancelled) {
                    cancelRecording(recorder, recording, canceling, recordFile)
                } else {
                    stopRecording(scope, recorder, recordStart, recording, recordFile, viewModel, recordError)
                }
                break
            }
        }
        // Gesture ended without a regular release: discard whatever is still recording
        if (recording.value) {
            // The state is cleared here before cancelRecording, which also receives the recording
            // holder.
            recording.value = false
            cancelRecording(recorder, recording, canceling, recordFile)
        }
    }
}
