/*
 * Callback that clears the kicked-out state on the view model first, then runs the back
 * navigation.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.ChatViewModel

class ChatRoomScreenDismissAndBack(
    private val viewModel: ChatViewModel,
    private val onBack: () -> Unit
) : () -> Unit {
    override fun invoke() {
            viewModel.dismissKickedOut()
            onBack()
    }
}
