package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Returns a callback that stores each new text as the keyword state's value.
 */
private fun SearchKeywordSetter(keyword: MutableState<String>): (String) -> Unit = {
    keyword.value = it
}
