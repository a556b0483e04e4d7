/*
 * Placeholder showing sample bet lines for the input field.
 */
package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * 示例文本
 */
@Composable
internal fun BetInputTabExampleText(dimColor: Color) {
  // The newlines split the sample into three lines, and half alpha makes it fainter than the dim
  // label.
  Text("例:虎兔 各数10\n鼠羊牛猪虎蛇 各数5\n平特 鸡50", color = dimColor.copy(alpha = 0.5f))
}
