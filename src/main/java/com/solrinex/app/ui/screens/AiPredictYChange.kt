/*
 * Writes each received Int into the wrapped nullable Compose state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class AiPredictYChange(private val aiPredictY: MutableState<Int?>) : (Int) -> Unit {
    override operator fun invoke(it: Int) { aiPredictY.value = it }
}
