package com.solrinex.app.ui.screens

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher

internal class OpenAvatarPicker(
    private val avatarPicker: ManagedActivityResultLauncher<String, Uri?>,
) : () -> Unit {

    override fun invoke() {
        // Limits the picker to images; the result type is nullable Uri.
        avatarPicker.launch("image/*")
    }
}
