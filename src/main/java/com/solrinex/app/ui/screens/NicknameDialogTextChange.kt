/*
 * Text-change handler that stores the input in shared state, keeping only its first 32 characters.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NicknameDialogTextChange(
    private val text: MutableState<String>,
) : (String) -> Unit {

    override fun invoke(
        input: String,
    ) {
        text.value = input.take(32)
    }
}
