/*
 * Renders the group detail screen's cancel label as a Text in the given dim color.
 */
package com.solrinex.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
internal fun RowScope.GroupDetailScreenCancelText(dimColor: Color) {
    Text("取消", color = dimColor)
}
