/*
 * Renders a fixed cancel label in the dim color given at construction, for use as content inside a
 * RowScope button slot.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class CancelButtonText(private val dimColor: Color) {
    @Composable
    operator fun invoke(textButton: RowScope) {
        Text("取消", color = dimColor)
    }
}
