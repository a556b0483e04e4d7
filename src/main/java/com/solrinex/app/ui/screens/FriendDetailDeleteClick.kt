/*
 * Deletes the friend in the shared detail state. The click sets busy, then launches a coroutine
 * that asks the view model to delete that friend's id. The completion callback clears busy, hides
 * the delete confirmation, shows a toast and navigates back.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.solrinex.app.model.Friend
import com.solrinex.app.viewmodel.ChatViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The block click uses this helper too, so both actions write the same kind of busy flag.
 */
internal fun setBusy(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

internal fun setShowDeleteConfirm(state: MutableState<Boolean>, v: Boolean) {
    state.value = v
}

class FriendDetailDeleteClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val viewModel: ChatViewModel,
    private val detail: MutableState<Friend>,
    private val context: Context,
    private val onBack: () -> Unit,
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
            override fun invoke() {
                setBusy(busy, true)
                scope.launch {
                    // The callback receives no result, so the toast and back navigation run every
                    // time it is invoked.
                    viewModel.deleteFriend(friendOf(detail).id) {
                        setBusy(busy, false)
                        setShowDeleteConfirm(showDeleteConfirm, false)
                        Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show()
                        onBack()
                    }
                }
            }
        }
