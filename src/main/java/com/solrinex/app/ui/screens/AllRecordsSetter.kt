/*
 * Callback that replaces the held record list state with each received list, so readers of that
 * state recompose.
 */
package com.solrinex.app.ui.screens

import androidx.compose.runtime.MutableState
import com.solrinex.app.model.DrawHistoryItem

internal class AllRecordsSetter(
    private val allRecords: MutableState<List<DrawHistoryItem>>,
) : Function1<List<DrawHistoryItem>, Unit> {
    override fun invoke(it: List<DrawHistoryItem>) {
        allRecords.value = it
    }
}
