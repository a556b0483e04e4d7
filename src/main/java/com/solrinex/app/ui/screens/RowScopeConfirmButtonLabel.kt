/*
 * Row content that shows the fixed label 确定, tinted with the caller's gold color.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun RowScope.ConfirmButtonLabel(goldColor: Color) {
    Text("确定", color = goldColor)
}
