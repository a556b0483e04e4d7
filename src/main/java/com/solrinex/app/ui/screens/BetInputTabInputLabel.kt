/*
 * Supplies the input field's label text, drawn in the caller's dim colour.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 输入框标签
 */
@Composable
internal fun BetInputTabInputLabel(dimColor: Color) {
  Text("输入投注", color = dimColor)
}
