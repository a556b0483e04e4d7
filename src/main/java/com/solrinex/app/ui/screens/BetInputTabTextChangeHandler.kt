/*
 * Writes every edit straight into the state, with no filtering or trimming.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Stores each edit of the bet text; the auto-parse effect picks the new text up.
 */
internal class BetInputTabTextChangeHandler(
    private val betTextState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        betTextState.value = text
    }
}
