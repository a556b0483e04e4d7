/*
 * Stores received search results and resets paging to page zero.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.solrinex.app.model.DrawHistoryItem

internal class SearchResultHandler(
    private val searchResult: MutableState<List<DrawHistoryItem>>,
    private val searchInput: MutableState<String>,
    private val isSearching: MutableState<Boolean>,
    private val page: MutableIntState,
) : Function1<List<DrawHistoryItem>, Unit> {
    override fun invoke(it: List<DrawHistoryItem>) {
                searchResult.value = it
                // Searching is on only when the current input holds non-whitespace text, so
                // results for a blank query like "  " leave it off.
                isSearching.value = searchInput.value.isNotBlank()
                page.intValue = 0
            }
}
