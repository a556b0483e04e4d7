/*
 * Zero-argument callback that closes the avatar menu by setting its shared visibility state to
 * false.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class HideAvatarMenu(
    private val showAvatarMenu: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        showAvatarMenu.value = false
    }
}
