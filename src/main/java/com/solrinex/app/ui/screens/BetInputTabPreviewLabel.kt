/*
 * Supplies a row-scoped composable that shows the parse-preview heading in the given gold colour.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

internal class BetInputTabPreviewLabel(
    private val goldColor: Color,
) {
    val content: @Composable RowScope.() -> Unit = {
        Text(text = "🔍 解析预览", color = goldColor, fontSize = 13.sp)
    }
}
