/*
 * Renders the nickname-display switch from the given state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel

@Composable
internal fun ShowNicknameToggleItem(showNicknameOn: MutableState<Boolean>, viewModel: ChatViewModel) {
    SwitchRow(
        "显示群成员昵称",
        showNicknameOn.value,
        ShowNicknameToggleCallback(showNicknameOn, viewModel),
        "开启后在聊天消息中显示昵称"
    )
}
