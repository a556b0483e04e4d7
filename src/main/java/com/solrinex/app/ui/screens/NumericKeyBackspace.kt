/*
 * Removes the last character from the shared input state. Pressing it on an empty input does
 * nothing.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class NumericKeyBackspace(
    private val inputValue: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        if (inputValue.value.isNotEmpty()) {
            inputValue.value = (inputValue.value).dropLast(1)
        }
    }
}
