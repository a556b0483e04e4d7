/*
 * Callback that writes each new search text into the shared keyword state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState

class ChatRoomScreenKeywordChange(
    private val keyword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
            keyword.value = it
    }
}
