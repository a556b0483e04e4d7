/*
 * Lazy-list item for the chat-history search entry; it shows no value text and only opens the
 * search dialog.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SearchRowItem(
    private val showSearchDialog: MutableState<Boolean>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        SettingsRow(
            title = "查找聊天记录",
            value = "",
            showChevron = true,
            onClick = remember { SearchClickAction(showSearchDialog) },
        )
    }
}
