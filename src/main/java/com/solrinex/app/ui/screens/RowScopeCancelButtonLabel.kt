/*
 * Draws the cancel label in the given dim color. The RowScope receiver means it can only be called
 * inside a Row.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.CancelButtonLabel(dimColor: Color) {
    Text("取消", color = dimColor)
}
