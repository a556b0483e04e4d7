/*
 * Shows a chevron settings row whose tap sets the background-dialog flag.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun ChatBackgroundItem(showBgDialog: MutableState<Boolean>) {
    // Unkeyed remember keeps the callback bound to the first state passed in.
    SettingsRow("设置当前聊天背景", "", showChevron = true, onClick = remember { OpenBackgroundDialogCallback(showBgDialog) })
}
