/*
 * Draws the save button's label from the shared saving flag, showing a progress text while a save
 * is in progress and the normal label otherwise. The RowScope argument is accepted but never used.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Label of the save button; shows a progress text while saving. */
internal class BetInputTabSaveButtonText(
    private val saving: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // The text is chosen on each recomposition from betInputTabLambda58(saving). Colour, size
        // and weight stay the same in both states.
        Text(
            text = if (betInputTabLambda58(saving)) "保存中..." else "保存战绩",
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
