/*
 * Resets the manual-exclude text to empty, which PredictAction then parses into no exclusions.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ManualExcludeClear(private val manualExcludeText: MutableState<String>) : () -> Unit {
    override operator fun invoke() { manualExcludeText.value = "" }
}
