/*
 * Opens join requests for a group after the view model clears that group's join-request notices.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.viewmodel.ChatViewModel

private class ChatRoomOpenJoinRequests(
    private val viewModel: ChatViewModel, 
    private val groupId: Int, 
    private val onOpenJoinRequests: Function0<Unit>
) : Function0<Unit> {

    override fun invoke()
    {
        // Notices are removed before the open callback runs.
        viewModel.removeJoinRequestNotices(groupId = groupId)
        onOpenJoinRequests.invoke()
    }
}
