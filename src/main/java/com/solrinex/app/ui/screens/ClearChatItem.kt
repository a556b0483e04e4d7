/*
 * Shows a chevron settings row whose tap sets the clear-confirmation flag.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ClearChatItem(showClearConfirm: MutableState<Boolean>) {
    // The remembered callback is built once and stays tied to the first state passed.
    SettingsRow("清空聊天记录", "", showChevron = true, onClick = remember { OpenClearConfirmCallback(showClearConfirm) })
}
