/*
 * Draws the "next page" label inside the draw history pager's text button, coloring it by whether
 * a later page exists. It reads the shared page index, so the color follows page changes on
 * recomposition.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.unit.sp
import com.solrinex.app.ui.theme.themedGoldPrimary
import com.solrinex.app.ui.theme.themedTextSecondary

internal class DrawHistoryNextPageLabel(
    private val totalPages: Int,
    private val page: MutableIntState
) {
    @Composable
    operator fun invoke(`$this$TextButton`: RowScope) {
        // Dimmed once the last page is reached
        val color =
            if (page.intValue < totalPages - 1)
                themedGoldPrimary()
            else
                themedTextSecondary().copy(alpha = 0.3f)
        Text(
            text = "下一页 ›",
            color = color,
            fontSize = 13.sp
        )
    }
}
