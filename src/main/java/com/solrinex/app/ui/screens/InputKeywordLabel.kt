/*
 * Composable that shows the fixed text 输入关键词 in the caller's dim color.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun InputKeywordLabel(dimColor: Color) {
    Text("输入关键词", color = dimColor)
}
