/*
 * Text field callback that stores each typed value into the search input state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

internal class SearchInputSetter(
    private val searchInput: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        searchInput.value = it
    }
}
