/*
 * Appends each pressed key to the shared input state, building the entered string left to right.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class NumericKeyAppender(
    private val inputValue: MutableState<String>
) : (String) -> Unit {
    override fun invoke(key: String) {
        inputValue.value = inputValue.value + key
    }
}
