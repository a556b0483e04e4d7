/*
 * Composable that renders a fixed edit label with a pencil glyph at 13sp in the caller's
 * goldColor.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

@Composable
fun EditLabel(goldColor: Color) {
    Text("✎ 编辑", color = goldColor, fontSize = 13.sp)
}
