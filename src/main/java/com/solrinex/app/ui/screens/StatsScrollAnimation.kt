package com.solrinex.app.ui.screens

import androidx.compose.foundation.ScrollState

/**
 * Animates the scroll to pixel position target and suspends, so it must run in a coroutine.
 */
internal suspend fun animateStatsScroll(scrollState: ScrollState, target: Int) {
    scrollState.animateScrollTo(target)
}
