/*
 * Callable that stores each new text value in the shared keyword state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

private class SetKeyword(private val keyword: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        keyword.value = it
    }

}
