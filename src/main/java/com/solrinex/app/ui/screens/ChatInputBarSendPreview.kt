/*
 * Sends the previewed image through the view model's sendImageFromUri, passing the current
 * original flag, then nulls the pending bitmap and uri so the preview is dismissed.
 */
package com.solrinex.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.solrinex.app.viewmodel.ChatViewModel
import com.solrinex.app.viewmodel.sendImageFromUri

internal class ChatInputBarSendPreview(
    private val viewModel: ChatViewModel,
    private val context: Context,
    private val previewUri: Uri,
    private val pendingImageOriginal: MutableState<Boolean>,
    private val pendingImageBitmap: MutableState<Bitmap?>,
    private val pendingImageUri: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        // Uses the previewUri fixed at construction, not whatever pendingImageUri holds now.
        viewModel.sendImageFromUri(context, previewUri, pendingImageOriginal.value)
        pendingImageBitmap.value = null
        pendingImageUri.value = null
    }
}
