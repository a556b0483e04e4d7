/*
 * Supplies the text for a show-all toggle inside a Row. It reads the shared showAll state that
 * ToggleShowAllAction flips, so the label switches when the state changes and the Row recomposes.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.sp

import com.solrinex.app.model.Jqs6Record
import com.solrinex.app.ui.theme.themedGoldPrimary

internal class ShowAllButtonText(
    private val records: List<Jqs6Record>,
    private val showAll: MutableState<Boolean>
) {
    @Composable
    operator fun RowScope.invoke() {
        // When collapsed, the label includes the record count, e.g. 30 records gives "显示全部 (30期)";
        // when expanded it reads "收起".
        Text(
            text = if (showAll.value) "收起" else "显示全部 (${records.size}期)",
            color = themedGoldPrimary(),
            fontSize = 13.sp
        )
    }
}
