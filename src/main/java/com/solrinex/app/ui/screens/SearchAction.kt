package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * The state holders are passed by reference, so doSearch reads the keyword current at click time.
 */
private fun SearchAction(
    coroutineScope: CoroutineScope,
    keyword: MutableState<String>,
    searching: MutableState<Boolean>,
    groupId: Int,
    results: MutableState<List<SearchResultItem>>,
    searched: MutableState<Boolean>
): () -> Unit = {
    doSearch(coroutineScope, keyword, searching, groupId, results, searched)
}
