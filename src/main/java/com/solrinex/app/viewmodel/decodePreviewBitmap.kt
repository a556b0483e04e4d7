/*
 * Decodes an image from a content URI in two passes: a bounds-only read to learn its size, then a
 * downsampled decode whose power-of-two sample size keeps both sides within 1024 px.
 */
package com.solrinex.app.viewmodel

internal fun decodePreviewBitmap(context: android.content.Context, uri: android.net.Uri): android.graphics.Bitmap? {
    val opts0 = android.graphics.BitmapFactory.Options().apply { inJustDecodeBounds = true }
    context.contentResolver.openInputStream(uri)?.use {
        android.graphics.BitmapFactory.decodeStream(it, null, opts0)
    }
    // Double the sample size until both dimensions fit within 1024 px.
    var ss = 1
    // For a 3000x2000 image, ss goes 1 → 2 → 4, giving a 750x500 bitmap.
    while (opts0.outWidth / ss > 1024 || opts0.outHeight / ss > 1024) ss *= 2
    val opts =
        android.graphics.BitmapFactory.Options().apply { inSampleSize = ss }
    // A fresh stream is opened because the first was consumed; null results if no stream opens or
    // decoding fails.
    return context.contentResolver.openInputStream(uri)?.use {
        android.graphics.BitmapFactory.decodeStream(it, null, opts)
    }
}
