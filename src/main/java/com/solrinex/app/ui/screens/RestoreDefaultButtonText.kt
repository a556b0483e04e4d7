/*
 * Shows the restore-default-background label in the supplied dim colour as text content inside a
 * button's row.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class RestoreDefaultButtonText(private val dimColor: Color) {
    @Composable
    operator fun invoke(textButton: RowScope) {
        Text("恢复默认背景", color = dimColor)
    }
}
