/*
 * Result handler for an avatar change: every call posts the message to the toast state, and only a
 * successful call reloads the avatar URL and bumps its version.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solrinex.app.ui.theme.AuthManager

internal class HandlePickedImageCallback(
    private val toast: MutableState<String>,
    private val avatarUrl: MutableState<String>,
    private val avatarVersion: MutableIntState,
) : (Boolean, String) -> Unit {

    override fun invoke(
        success: Boolean,
        msg: String,
    ) {
        toast.value = msg

        if (success) {
            // A null avatar from AuthManager is stored as an empty string.
            avatarUrl.value = AuthManager.getAvatar() ?: ""

            // Bumping the version forces the avatar image to reload
            avatarVersion.intValue = avatarVersion.intValue + 1
        }
    }
}
