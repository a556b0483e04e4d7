/*
 * Shows the user's nickname for this group in a chevron row, and a tap sets the nickname-dialog
 * flag.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.solrinex.app.ui.theme.AuthManager

@Composable
internal fun GroupDetailNicknameSettingsItem(mySettings: MutableState<MyGroupSettings?>, showNicknameDialog: MutableState<Boolean>) {
    val settings = mySettings.value
    // Takes the first non-blank value from the group nickname, then AuthManager.nickname, else the
    // placeholder; a null settings value goes straight to AuthManager.
    val nick = settings?.nicknameInGroup?.takeIf { it.isNotBlank() }
        ?: AuthManager.nickname?.takeIf { it.isNotBlank() }
        ?: "未设置"
    SettingsRow(
        title = "我在群里的昵称",
        value = nick,
        showChevron = true,
        onClick = remember { OpenNicknameDialogCallback(showNicknameDialog) }
    )
}
