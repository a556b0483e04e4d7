package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

import com.solrinex.app.viewmodel.ChatViewModel

/** Save action for nickname dialog: commit trimmed value when non-blank, then dismiss. */
internal class NicknameSaveAction(
    private val chatViewModel: ChatViewModel?,
    private val nicknameInput: MutableState<String>,
    private val showNicknameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only input is not saved, but the dialog still closes. Saved text is trimmed,
        // so "  ab " becomes "ab".
        if (nicknameInput.value.isNotBlank()) {
            chatViewModel?.setNickname(nicknameInput.value.trim())
        }
        showNicknameDialog.value = false
    }
}
