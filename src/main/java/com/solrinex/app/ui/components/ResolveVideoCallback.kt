package com.solrinex.app.ui.components

import androidx.compose.runtime.MutableState

private class ResolveVideoCallback(
    private val url: String,
    private val resolving: MutableState<Boolean>,
    private val resolved: MutableState<ResolvedVideo?>
) : (Boolean, String?, String?, String?, String?) -> Unit {
    override fun invoke(success: Boolean, streamUrl: String?, title: String?, thumbnail: String?, extra: String?) {
        // Cleared before checking success, so the loading state also ends on failure.
        resolving.value = false
        if (success) {
            when {
                // A stream URL takes priority. With neither a stream URL nor a thumbnail, resolved
                // keeps its previous value.
                !streamUrl.isNullOrBlank() -> resolved.value = ResolvedVideo(streamUrl, thumbnail, title)
                // No stream URL: fall back to the original link when at least a thumbnail was found
                !thumbnail.isNullOrBlank() -> resolved.value = ResolvedVideo(url, thumbnail, title)
            }
        }
    }
}
