/*
 * Invites ids to groupId with the chat token or an empty string, then reloads that group's members
 * after the call returns.
 */
package com.solrinex.app.ui.screens

import com.solrinex.app.network.ChatApiClient
import com.solrinex.app.ui.theme.AuthManager
import com.solrinex.app.viewmodel.ChatViewModel

internal suspend fun inviteMembers(groupId: Int, ids: List<Int>, viewModel: ChatViewModel) {
    val token = AuthManager.chatToken ?: ""
    ChatApiClient.inviteMembers(token, groupId, ids)
    viewModel.loadMembers(groupId)
}
