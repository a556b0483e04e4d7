/*
 * A no-argument callback that passes its stored bitmap to saveImageToGallery when invoked.
 */
package com.solrinex.app.ui.screens

private class SaveImageAction(
    private val context: android.content.Context,
    private val bitmap: android.graphics.Bitmap
) : () -> Unit {
    override fun invoke() {
        saveImageToGallery(context, bitmap)
    }
}
