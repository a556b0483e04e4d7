/*
 * Shows the fixed label 关闭 as row content, tinted with the caller's dim color.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun RowScope.CloseButtonLabel(dimColor: Color) {
    Text("关闭", color = dimColor)
}
