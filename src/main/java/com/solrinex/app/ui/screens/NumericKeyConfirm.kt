/*
 * Passes the current text of the shared input state to onConfirm, without changing the state
 * itself.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class NumericKeyConfirm(
    private val onConfirm: (String) -> Unit,
    private val inputValue: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        onConfirm(inputValue.value)
    }
}
