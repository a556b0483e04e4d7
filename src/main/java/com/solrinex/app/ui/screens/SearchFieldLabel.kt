package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Returns placeholder content for the search field: one fixed hint text in the dim color.
 */
private fun SearchFieldLabel(dimColor: Color): @Composable () -> Unit = {
    Text(
        "输入关键词",
        color = dimColor
    )
}
