/*
 * Disposal result that makes the view model leave the current chat when the effect is disposed.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.solrinex.app.viewmodel.ChatViewModel

private class ChatRoomLeaveOnDispose(
    private val viewModel: ChatViewModel
) : DisposableEffectResult {

    override fun dispose()
    {
        // An Exception from leaving is caught and dropped, so it does not escape dispose.
        try {
            viewModel.leaveCurrentChat()
        } catch (e: Exception) {
        }
    }
}
