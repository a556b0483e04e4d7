/*
 * Emits the live-draw panel as one lazy list item, passing the current result and polling flag,
 * then adds 12dp of space before the next item.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.solrinex.app.model.LiveDrawResult

@Composable
private inline fun LazyItemScope.Content(
    liveDraw: State<LiveDrawResult>,
    isLivePolling: State<Boolean>,
) {
    LiveDrawPanel(liveDraw.value, isLivePolling.value)
    Spacer(modifier = Modifier.height(12.dp))
}
