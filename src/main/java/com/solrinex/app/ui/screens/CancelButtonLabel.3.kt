package com.solrinex.app.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
private fun androidx.compose.foundation.layout.RowScope.CancelButtonLabel(dimColor: Color) {
    // Tinted with dimColor, unlike the gold transfer label.
    Text("\u53d6\u6d88", color = dimColor)
}
