/*
 * Maps a switch state to a mode string: true gives approval, false gives all.
 */
package com.solrinex.app.ui.screens

internal fun inviteModeChange(onInviteModeChange: (String) -> Unit): (Boolean) -> Unit = {
    onInviteModeChange(if (it) "approval" else "all")
}
