/*
 * A no-argument callback that hands its stored bitmap to copyImageToClipboard when invoked.
 */
package com.solrinex.app.ui.screens

private class CopyImageAction(
    private val context: android.content.Context,
    private val bitmap: android.graphics.Bitmap
) : () -> Unit {
    override fun invoke() {
        copyImageToClipboard(context, bitmap)
    }
}
