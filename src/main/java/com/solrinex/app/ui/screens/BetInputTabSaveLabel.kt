/*
 * Renders the confirm-save label in fixed green at 13sp, switching to in-progress text while
 * addBetSaving is true.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

class BetInputTabSaveLabel(private val addBetSaving: androidx.compose.runtime.MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Because addBetSaving.value is read during composition, the label recomposes whenever the
        // flag changes.
        Text(
            text = if (addBetSaving.value) "保存中..." else "\u2713 确认保存",
            color = Color(0xFF4CAF50),
            fontSize = 13.sp
        )
    }
}
