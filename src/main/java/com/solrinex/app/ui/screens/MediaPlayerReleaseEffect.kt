/*
 * DisposableEffect result that releases the MediaPlayer held in state when the effect is disposed,
 * and does nothing when none is held.
 */
package com.solrinex.app.ui.screens

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

private class MediaPlayerReleaseEffect(
    private val mediaPlayerDelegate: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayerDelegate.value?.release()
    }
}
