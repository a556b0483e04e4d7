/*
 * Collects a Boolean flow and asks the view model to stop the voice queue each time true arrives.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.flow.FlowCollector

private class ChatRoomStopVoiceOnScroll(
    private val viewModel: ChatViewModel
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // False emissions do nothing.
        if (value) {
            viewModel.stopVoiceQueueIfPlaying()
        }
    }
}
