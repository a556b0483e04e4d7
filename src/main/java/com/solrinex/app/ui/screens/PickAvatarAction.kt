/*
 * Adapts pickAvatar to a zero-argument callback. It captures the context, the camera launcher and
 * the shared menu, toast and camera-URI states when it is built. Each call forwards them
 * unchanged, so pickAvatar reads and writes the same state objects the screen holds.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class PickAvatarAction(
    private val context: Context,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val showAvatarMenu: MutableState<Boolean>,
    private val toast: MutableState<String>,
    private val cameraUri: MutableState<Uri>,
) : () -> Unit {

    override fun invoke() {
        pickAvatar(
            context = context,
            cameraLauncher = cameraLauncher,
            showAvatarMenu = showAvatarMenu,
            toast = toast,
            cameraUri = cameraUri,
        )
    }
}
