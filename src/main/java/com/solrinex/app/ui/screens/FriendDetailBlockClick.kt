/*
 * Blocks the friend shown on the detail screen. The click sets busy, then launches a coroutine
 * that asks the view model to block the current friend's id. Its result callback clears busy and
 * closes the block confirmation. On success it shows a toast and navigates back; on failure it
 * only shows a failure toast.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.Friend
import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun setShowBlockConfirm(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

class FriendDetailBlockClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val viewModel: ChatViewModel,
    private val detail: MutableState<Friend>,
    private val context: Context,
    private val onBack: () -> Unit,
    private val showBlockConfirm: MutableState<Boolean>
) : () -> Unit {
            override fun invoke() {
                // Busy is set before the launch, so the screen shows work in progress even before
                // the coroutine starts.
                setBusy(busy, true)
                scope.launch {
                    viewModel.blockFriend(friendOf(detail).id) { ok ->
                        setBusy(busy, false)
                        setShowBlockConfirm(showBlockConfirm, false)
                        if (ok) { Toast.makeText(context, "已拉黑", Toast.LENGTH_SHORT).show(); onBack() }
                        else Toast.makeText(context, "拉黑失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
