/*
 * Starts deleting one friend. It marks the state as deleting, then calls the view model's delete
 * inside a coroutine on the given scope. It passes a ClearDeleteStateAction over the same state as
 * the callback.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.Friend
import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteFriendAction(
    private val scope: CoroutineScope,
    private val deleting: MutableState<Boolean>,
    private val viewModel: ChatViewModel,
    private val target: Friend,
    private val deleteTarget: MutableState<Friend?>,
) : () -> Unit {
    override fun invoke() {
        // The flag is set synchronously, so it is already on before the coroutine starts.
        deleting.value = true
        scope.launch {
            viewModel.deleteFriend(target.id, ClearDeleteStateAction(deleting, deleteTarget))
        }
    }
}
