/*
 * A menu callback that copies the chosen message, passing along the current image bitmap, then
 * clears the menu state.
 */
package com.solrinex.app.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.solrinex.app.model.ChatMessage

private class CopyMessageAction(
    private val context: android.content.Context,
    private val menuMsg: ChatMessage,
    private val displayText: String,
    private val imageBitmapDelegate: MutableState<Bitmap?>,
    private val showMsgMenuDelegate: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        // The bitmap is read from state when invoked, not when built, so an image loaded after
        // construction is still passed; it may be null.
        copyMessage(context, menuMsg, displayText, imageBitmapDelegate.value); showMsgMenuDelegate.value =
            null
    }
}
