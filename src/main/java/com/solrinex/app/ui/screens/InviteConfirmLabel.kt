/*
 * Holds a RowScope composable lambda that draws one fixed label, tinted with the gold color given
 * at construction.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class InviteConfirmLabel(
    private val goldColor: Color
) {
    val content: @Composable RowScope.() -> Unit = {
        Text("确定", color = this@InviteConfirmLabel.goldColor)
    }
}
