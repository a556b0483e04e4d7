/*
 * Writes each received Int into the wrapped nullable Compose state, replacing any previous value.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class DrawHistoryYChange(private val drawHistoryY: MutableState<Int?>) : (Int) -> Unit {
    override operator fun invoke(it: Int) { drawHistoryY.value = it }
}
