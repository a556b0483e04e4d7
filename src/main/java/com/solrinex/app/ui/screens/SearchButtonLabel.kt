package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Returns row-scoped content for the search button: one fixed label tinted gold.
 */
private fun SearchButtonLabel(
    goldColor: Color
): @Composable RowScope.() -> Unit = {
    Text(
        "搜索",
        color = goldColor
    )
}
