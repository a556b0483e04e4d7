/*
 * Shows an image fetched by URL, loading the bitmap off the main thread and drawing it once it
 * arrives. The bitmap and failure flag are remembered per URL, and a LaunchedEffect resets both
 * before starting the fetch. A blank URL or failed load shows the placeholder color.
 */
package com.solrinex.app.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import com.solrinex.app.network.ChatApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun RemoteImage(
    url: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    placeholderColor: Color = Color(0xFFE8E8E8),
    contentDescription: String? = null
) {
    val bitmap = remember(url) { mutableStateOf<Bitmap?>(null) }
    val failed = remember(url) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    LaunchedEffect(url) {
        bitmap.value = null
        failed.value = false
        if (url.isNullOrBlank()) {
            failed.value = true
            return@LaunchedEffect
        }
        // The fetch uses the composable's scope, not the effect's, so a url change does not cancel
        // it; it writes only into the holders remembered for its own url.
        scope.launch {
            val loaded = withContext(Dispatchers.IO) {
                // Any exception becomes null, so errors and empty results both take the failure
                // branch.
                try { ChatApiClient.loadAvatar(url) } catch (_: Exception) { null }
            }
            if (loaded != null) {
                bitmap.value = loaded
            } else {
                failed.value = true
            }
        }
    }

    // The box stays transparent while loading and shows the placeholder only after failure.
    Box(
        modifier = modifier.background(if (failed.value) placeholderColor else Color.Transparent),
        contentAlignment = Alignment.Center
    ) {
        bitmap.value?.let { bmp ->
            Image(
                bitmap = bmp.asImageBitmap(),
                contentDescription = contentDescription,
                modifier = Modifier.matchParentSize(),
                contentScale = contentScale
            )
        }
    }
}
