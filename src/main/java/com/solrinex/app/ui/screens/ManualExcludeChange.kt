/*
 * Text-change callback that stores whatever was typed as the manual-exclude text, without
 * filtering it.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class ManualExcludeChange(private val manualExcludeText: MutableState<String>) : (String) -> Unit {
    override operator fun invoke(it: String) { manualExcludeText.value = it }
}
