/*
 * Supplies a lazy list content block that emits one DrawHistoryRow for each entry of displayList,
 * each followed by a 6dp spacer, and can be passed wherever a LazyListScope lambda is expected.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class DrawHistoryItemsContent(
    private val displayList: List<com.solrinex.app.model.DrawHistoryItem>
) : (androidx.compose.foundation.lazy.LazyListScope) -> Unit {
    override fun invoke(lc: androidx.compose.foundation.lazy.LazyListScope) {
        lc.items(displayList.size) { i -> DrawHistoryRow(displayList[i]); Spacer(Modifier.height(6.dp)) }
    }
}
