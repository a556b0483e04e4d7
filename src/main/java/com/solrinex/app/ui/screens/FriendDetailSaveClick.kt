/*
 * Starts saving a friend's remark. It marks the screen busy, then runs saveFriendRemark in a
 * coroutine on the given scope, using the current remark and phone inputs.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.solrinex.app.model.Friend
import com.solrinex.app.viewmodel.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FriendDetailSaveClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val viewModel: ChatViewModel,
    private val detail: MutableState<Friend>,
    private val remarkInput: MutableState<String>,
    private val phoneInput: MutableState<String>,
    private val context: Context,
    private val showEditRemark: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Busy is set before the launch, so FriendDetailEditDismiss already ignores close requests
        // while the save is pending. This class never clears busy; saveFriendRemark receives it.
        busy.value = true
        scope.launch {
            saveFriendRemark(viewModel, detail, remarkInput, phoneInput, context, busy, showEditRemark)
        }
    }
}
