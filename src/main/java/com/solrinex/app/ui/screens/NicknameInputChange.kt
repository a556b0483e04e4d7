/*
 * Text-field callback that copies each edit, without trimming, into the shared input state that
 * the field reads back.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/** onValueChange callback for nickname input field. */
internal class NicknameInputChange(
    private val nicknameInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        nicknameInput.value = value
    }
}
