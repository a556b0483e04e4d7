/*
 * Shows a fixed confirm-link label tinted with the given color.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The RowScope receiver means this can only be called inside a Row.
 */
@Composable
fun RowScope.ConfirmLinkText(goldColor: Color) {
    Text("确认关联", color = goldColor)
}
