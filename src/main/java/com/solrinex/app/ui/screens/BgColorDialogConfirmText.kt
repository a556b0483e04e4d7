/*
 * Renders the dialog's confirm label as a Text in the given gold color, inside a Row.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.BgColorDialogConfirmText(goldColor: Color) {
    Text("确定", color = goldColor)
}
