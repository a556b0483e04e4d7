/*
 * Renders the search and clear buttons for the draw history screen, which act only on state
 * hoisted by the caller. Search hands the current input and year to doSearch, together with a
 * DrawHistorySearchCallback built from the same state holders. Clear resets that state.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.solrinex.app.model.DrawHistoryItem
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.viewmodel.MainViewModel

@Composable
internal fun DrawHistorySearchRow(
    viewModel: MainViewModel,
    searchInput: MutableState<String>,
    selectedYear: MutableState<Int>,
    searchResult: MutableState<List<DrawHistoryItem>>,
    isSearching: MutableState<Boolean>,
    page: MutableIntState
) {
    Row(verticalAlignment = Alignment.Top) {
        // The input and year are read when the button is tapped, so the query uses whatever values
        // are current at that moment.
        TextButton(
            onClick = { doSearch(viewModel, searchInput.value, selectedYear.value, DrawHistorySearchCallback(searchResult, searchInput, isSearching, page)) }
        ) { Icon(Icons.Default.Search, "查询", tint = themedGoldPrimary(), modifier = Modifier.size(20.dp)) }
        // The clear button is shown only while isSearching is true. It empties the input and
        // results and sets page back to 0, so the next listing starts from the first page index.
        if (isSearching.value) TextButton(
            onClick = { isSearching.value = false; searchInput.value = ""; searchResult.value = emptyList(); page.intValue = 0 }
        ) { Icon(Icons.Default.Close, "清除", tint = themedGoldPrimary(), modifier = Modifier.size(20.dp)) }
    }
}
