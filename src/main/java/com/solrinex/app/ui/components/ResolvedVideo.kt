package com.solrinex.app.ui.components

/**
 * A video resolved for playback: the URL to play plus an optional thumbnail and title.
 */
data class ResolvedVideo(val directUrl: String, val thumbnail: String?, val title: String?)
