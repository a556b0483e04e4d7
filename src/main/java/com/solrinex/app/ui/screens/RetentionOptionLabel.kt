/*
 * Composable label for one retention choice. The text and the selected flag are fixed when it is
 * built, so a changed selection needs a new instance.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Button label for a single retention option; bold when selected. */
internal class RetentionOptionLabel(
    private val label: String,
    private val selected: Boolean,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // Only the weight changes with selection, and the size stays at 11sp.
        Text(
            text = label,
            fontSize = 11.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
        )
    }
}
