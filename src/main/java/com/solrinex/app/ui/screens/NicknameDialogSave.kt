/*
 * Save action for the nickname dialog that passes the current text to onSave with surrounding
 * whitespace trimmed.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class NicknameDialogSave(
    private val onSave: (String) -> Unit,
    private val text: MutableState<String>,
) : () -> Unit {

    override fun invoke() {
        onSave(
            text.value.trim(),
        )
    }
}
