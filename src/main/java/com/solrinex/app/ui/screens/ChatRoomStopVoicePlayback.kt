/*
 * Gesture callback that stops voice playback; the Offset it receives is ignored.
 */
package com.solrinex.app.ui.screens

import androidx.compose.ui.geometry.Offset

import com.solrinex.app.viewmodel.ChatViewModel

private class ChatRoomStopVoicePlayback(
    private val viewModel: ChatViewModel
) : Function1<Offset, Unit> {

    override fun invoke(p1: Offset)
    {
        viewModel.stopVoicePlayback()
    }
}
