/*
 * Draws a close glyph in a Row, tinted with the colour given at construction, at a fixed 20sp.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

private class CloseIconText(private val dimColor: Color) {
    @Composable
    operator fun RowScope.invoke() {
        Text("✕", color = dimColor, fontSize = 20.sp)
    }
}
