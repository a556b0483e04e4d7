/*
 * Composable submit label whose color shows whether removal can proceed: dangerColor once any id
 * is selected, dimColor otherwise.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

private class RemoveMembersSubmitLabel(
    private val selected: SnapshotStateList<Int>,
    private val dangerColor: Color,
    private val dimColor: Color,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(
            "完成 ✓",
            color = if (selected.isNotEmpty()) dangerColor else dimColor,
            fontWeight = FontWeight.Bold,
        )
    }
}
