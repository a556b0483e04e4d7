/*
 * Close label shown in the dimmed color; the RowScope receiver limits calls to inside a Row.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.GroupManageCloseText(dimColor: Color) {
    Text("关闭", color = dimColor)
}
